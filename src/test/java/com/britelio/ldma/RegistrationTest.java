package com.britelio.ldma;

import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.utils.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void explore() throws Exception {
        Host host = new Host();
        LanguageUtil.setLocale(host.app, "en");
        host.launch(MainActivity.class);
        host.page("com.britelio.ldma.fragments.PatientRegistrationFragment", null);
        System.out.println("REG1 " + host.top() + ":\n" + host.screen());
        host.type("et_reg_id", "100003");
        host.menu("action_proceed");
        System.out.println("AFTER100003 " + host.top() + ":\n" + host.screen());
        host.type("et_reg_username", "laila_m");
        host.type("et_reg_password", "secret99");
        host.type("et_reg_re_password", "secret99");
        host.tap("btnCreate");
        System.out.println("ACT " + host.top() + ":\n" + host.screen());
        host.type("et_reg_activation", Host.server.activationCode("100003"));
        host.tap("btn_proceed");
        System.out.println("DONE " + host.top() + ":\n" + host.screen());
        host.tap("android:id/button1");
        System.out.println("HOME " + host.top() + ":\n" + host.screen());

        host.page("com.britelio.ldma.fragments.PatientRegistrationFragment", null);
        host.type("et_reg_id", "200009");
        host.menu("action_proceed");
        System.out.println("FORM " + host.top() + ":\n" + host.screen());
        host.type("et_name", "Hany Lotfy");
        host.tap("male");
        host.type("et_mobile_number", "1011112222");
        host.type("et_email", "hany@mail.example");
        host.tap("et_dob");
        System.out.println("DOB " + host.top() + ":\n" + host.screen());
        host.tap("et_country");
        System.out.println("COUNTRY:\n" + host.screen());
        host.tap("Egypt");
        host.tap("et_governrate");
        host.tap("Giza");
        host.tap("et_area");
        host.tap("Dokki");
        host.type("et_address", "1 Tahrir St");
        System.out.println("FILLED:\n" + host.screen());
        host.screenshot("target/reg_form.png");
    }
}
