package com.britelio.ldma;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.britelio.ldma.activities.MainActivity;
import com.britelio.ldma.utils.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void explore() throws Exception {
        Host host = new Host();
        LanguageUtil.setLocale(host.app, "en");
        host.loginAs("100002", "patient456", 2);
        host.launch(MainActivity.class);
        host.drawer("User Profile");
        System.out.println("PROFILE " + host.top() + ":\n" + host.screen());
        host.tap("edit_cancel_patient_profile");
        System.out.println("EDIT:\n" + host.screen());
        host.screenshot("target/profile_edit.png");
        host.tap("other_gender");
        host.tap("et_governorate");
        host.tap("Cairo");
        host.tap("et_area");
        host.tap("Maadi");
        host.type("et_address", "9 Road 9");
        host.tap("btn_save");
        System.out.println("SAVED:\n" + host.screen());
        System.out.println("SERVER: " + Host.server.data().getAsJsonArray("patients").get(1));
        Fragment f = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.container);
        java.lang.reflect.Field fd = f.getClass().getDeclaredField("patientUpdateData");
        fd.setAccessible(true);
        Bundle b = new Bundle();
        b.putSerializable("PATIENT_UPDATE", (java.io.Serializable) fd.get(f));
        host.page("com.britelio.ldma.fragments.ChangePatientEmailFragment", b);
        host.type("et_patient_email", "omar.h@mail.example");
        host.type("et_patient_password", "patient456");
        host.tap("btn_proceed");
        System.out.println("ACT " + host.top() + ":\n" + host.screen());
        host.type("et_reg_activation", Host.server.activationCode("100002"));
        host.tap("btn_proceed");
        System.out.println("AFTER " + host.top() + ":\n" + host.screen());
        System.out.println("SERVER: " + Host.server.data().getAsJsonArray("patients").get(1));
        host.page("com.britelio.ldma.fragments.ChangePatientPasswordFragment", b);
        host.type("et_old_password", "patient456");
        host.type("et_new_password", "newpass77");
        host.type("et_confirm_new_password", "newpass77");
        host.tap("btn_save");
        System.out.println("PW " + host.top() + ":\n" + host.screen());
        host.tap("android:id/button1");
        System.out.println("LOGOUT " + host.top() + ":\n" + host.screen());
        host.page("com.britelio.ldma.fragments.UserProfileFragment", null);
        System.out.println("UP " + host.top() + ":\n" + host.screen());
    }
}
