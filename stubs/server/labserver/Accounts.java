/*
 * Part of the stand-in lab-results web service (see LabServer): login, push tokens, the user's
 * notifications and their settings, registration and account recovery with activation codes,
 * profiles, credential changes and vital signs.
 */
package labserver;

import static labserver.LabServer.date;
import static labserver.LabServer.empty;
import static labserver.LabServer.find;
import static labserver.LabServer.list;
import static labserver.LabServer.objs;
import static labserver.LabServer.ok;
import static labserver.LabServer.okValue;
import static labserver.LabServer.s;
import static labserver.LabServer.withStatus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import labserver.LabServer.Refused;
import labserver.LabServer.Req;

/**
 * Answers the account calls that LabServer's dispatcher passes on by name, returning null for any
 * name not handled here so the dispatcher falls through to Services. Each case reads and changes
 * LabServer's in-memory JSON data (users, tokens, notifications, patients, activations, vital
 * signs), and calls arrive under LabServer's lock in handle. A refused call throws Refused, which
 * LabServer turns into the reply shape that the call's name expects. Registration, recovery and
 * e-mail or mobile changes share one activation record per patient number. request creates the
 * record, sendCode gives it a six-digit code, and SEND_ACTIVATION_CODE checks that code before
 * confirm acts on it. For type 1, confirm creates the user. For type 2, it applies the new e-mail
 * or mobile. For type 3, it marks the record confirmed, which ChangeUserAndPassword requires.
 */
final class Accounts {

    private final LabServer s;
    private final Random random = new Random();

    Accounts(LabServer s) {
        this.s = s;
    }

    JsonElement answer(String name, Req r) {
        switch (name) {
            case "LOGIN":
                // The login screen sends the password as typed, not URL-encoded
                return list(List.of(info(s.user(r.need("userName"), r.raw("userPassword"), r.need("userType")))));
            case "GetUserbyId": {
                JsonObject u = find(s.arr("users"), "id", r.need("userId"));
                if (u == null)
                    throw new Refused("Unknown user");
                return withStatus(info(u));
            }
            case "SAVE_USER_TOKEN": {
                JsonObject u = s.user(r);
                String token = r.need("tokenId");
                removeTokens("tokenId", token);
                JsonObject t = new JsonObject();
                t.addProperty("userId", u.get("id").getAsInt());
                t.addProperty("tokenId", token);
                t.addProperty("deviceType", r.p("deviceType"));
                s.arr("tokens").add(t);
                return new JsonPrimitive("true");
            }
            case "RemoveUserToken": {
                // The logout after a user name or password change still sends the old ones, so
                // the user is the one userId names
                JsonObject u = find(s.arr("users"), "id", r.need("userId"));
                if (u == null)
                    throw new Refused("Unknown user");
                removeTokens("userId", s(u, "id"));
                return okValue("true");
            }
            case "GetNewNotificationsCount": {
                int unread = 0;
                for (JsonObject n : s.owned("notifications", s.user(r)))
                    if (!n.get("IsRead").getAsBoolean())
                        unread++;
                return okValue(Integer.toString(unread));
            }
            case "GetUserLatestNotificatons": {
                List<JsonObject> notes = s.owned("notifications", s.user(r));
                notes.sort(Comparator.comparing((JsonObject n) -> s(n, "date")).reversed());
                return ok(notes.toArray(new JsonElement[0]));
            }
            case "UpdateUserNotficationStatus": {
                JsonObject n = find(s.arr("notifications"), "id", r.need("id"));
                if (n == null || !s(n, "userId").equals(s(s.user(r), "id")))
                    throw new Refused("Unknown notification");
                n.addProperty("IsRead", true);
                return okValue(true);
            }
            case "LoadUserNotificationSetting": {
                JsonObject setting = new JsonObject();
                setting.add("NotificationSettingTypeId", s.user(r).get("notificationSetting"));
                return ok(setting);
            }
            case "SaveUserNotificationSetting": {
                JsonObject u = s.user(r);
                int type = r.integer("notificationSettingTypeId", 0);
                if (type < 1 || type > 3)
                    throw new Refused("Unknown notification setting");
                u.addProperty("notificationSetting", type);
                return okValue("true");
            }

            // ---- registration: 1 already registered, 2 create the account, 3 no e-mail or
            // mobile to send the code to, 4 unknown number (fill in the registration form)
            case "PATIENT_REGISTER": {
                String no = r.need("PatientNo");
                JsonObject p = find(s.arr("patients"), "patientNumber", no);
                int status = p == null ? 4 : s.userOfPatient(no) != null ? 1 : noContact(p) ? 3 : 2;
                return ok(validation(status == 2 || status == 4 ? s(request(no, 1), "securityCode") : null, status));
            }
            case "PATIENT_CREATE_ACCOUNT": {
                JsonObject o = r.obj("registrationRequest");
                String no = need(o, "PatientNo"), userName = need(o, "MobileUserName");
                boolean isNew = o.has("IsNew") && o.get("IsNew").getAsBoolean();
                JsonObject p = find(s.arr("patients"), "patientNumber", no);
                if (s.userOfPatient(no) != null)
                    throw new Refused("This patient number already has an account");
                if (isNew && p != null)
                    throw new Refused("This patient number is already registered");
                if (!isNew && p == null)
                    throw new Refused("Unknown patient number");
                checkCredentials(userName, s(o, "Password"), null);
                JsonObject a = activation(no);
                if (a == null || !"1".equals(s(a, "type")))
                    a = request(no, 1);
                a.addProperty("userName", userName);
                a.addProperty("password", s(o, "Password"));
                if (isNew)
                    a.add("patient", newPatient(no, o));
                sendCode(a, no);
                return okValue(true);
            }
            // 1 done, 2 no such request (or expired), 3 wrong code
            case "SEND_ACTIVATION_CODE": {
                String no = key(r.need("PatientNo"));
                JsonObject a = activation(no);
                if (a == null || s(a, "code") == null || !r.need("ConfirmActivationType").equals(s(a, "type")))
                    return okValue(2);
                if (!s(a, "code").equals(r.need("ActivationCode")))
                    return okValue(3);
                confirm(no, a);
                return okValue(1);
            }
            case "RESEND_ACTIVATION_CODE": {
                String no = key(r.need("PatientNo"));
                JsonObject a = activation(no);
                if (a == null || s(a, "code") == null || !s(a, "securityCode").equals(r.p("SecurityCode")))
                    return okValue(false);
                sendCode(a, no);
                return okValue(true);
            }
            case "CANCEL_ACTIVATION_REQUEST": {
                String no = key(r.need("PatientNo"));
                JsonObject a = activation(no);
                if (a == null || !s(a, "securityCode").equals(r.p("SecurityCode")))
                    return okValue(false);
                activations().remove(no);
                return okValue(true);
            }

            // ---- account recovery: 1 code sent, 2 unknown, 3 no e-mail or mobile, 4 not registered
            case "ValidateForgetUserName": {
                String no = r.need("PatientNo");
                JsonObject p = find(s.arr("patients"), "patientNumber", no);
                int status = p == null ? 2 : s.userOfPatient(no) == null ? 4 : noContact(p) ? 3 : 1;
                return ok(validation(status == 1 ? recovery(no) : null, status));
            }
            case "ValidateForgetPassword": {
                JsonObject u = find(s.arr("users"), "UserName", r.need("UserName"));
                JsonObject p = u == null || s(u, "patientNo") == null ? null : s.patient(s(u, "patientNo"));
                int status = u == null ? 4 : p == null ? 2 : noContact(p) ? 3 : 1;
                JsonObject v = validation(status == 1 ? recovery(s(p, "patientNumber")) : null, status);
                v.addProperty("PatientNumber", p == null ? null : s(p, "patientNumber"));
                return ok(v);
            }
            case "ChangeUserAndPassword": {
                String no = key(r.need("PatientNo"));
                JsonObject a = activation(no);
                if (a == null || !"3".equals(s(a, "type")) || !a.has("confirmed"))
                    throw new Refused("Confirm the activation code first");
                JsonObject u = s.userOfPatient(no);
                String userName = empty(r.raw("username")) ? s(u, "UserName") : r.raw("username");
                checkCredentials(userName, r.raw("password"), u);
                u.addProperty("UserName", userName);
                u.addProperty("Password", r.raw("password"));
                activations().remove(no);
                return okValue(true);
            }
            case "ChangeMobileUserNameAndPassword": {
                JsonObject p = s.patient(r.need("PatientNo"));
                JsonObject u = p == null ? null : s.userOfPatient(s(p, "patientNumber"));
                if (u == null)
                    throw new Refused("Unknown patient number");
                if (!s(u, "Password").equals(r.raw("oldPassword")))
                    throw new Refused("The current password is wrong");
                checkCredentials(r.raw("Username"), r.raw("Password"), u);
                u.addProperty("UserName", r.raw("Username"));
                u.addProperty("Password", r.raw("Password"));
                return okValue(true);
            }
            // Type 4 changes the e-mail, 3 the mobile, once the code sent to it is confirmed
            case "UPDATE_PATIENT_DATA_REQUEST": {
                JsonObject o = r.obj("UpdateRequest");
                JsonObject p = s.patient(need(o, "PatientNo"));
                JsonObject u = p == null ? null : s.userOfPatient(s(p, "patientNumber"));
                if (u == null)
                    throw new Refused("Unknown patient number");
                if (!s(u, "Password").equals(s(o, "Password")))
                    throw new Refused("The password is wrong");
                String field = "4".equals(s(o, "Type")) ? "email" : "3".equals(s(o, "Type")) ? "mobile" : null;
                if (field == null)
                    throw new Refused("Unknown update type");
                String value = need(o, "Value");
                if (value.equalsIgnoreCase(s(p, field)))
                    throw new Refused("This is already your " + (field.equals("email") ? "e-mail" : "mobile number"));
                JsonObject a = request(s(p, "patientNumber"), 2);
                a.addProperty("field", field);
                a.addProperty("value", value);
                sendCode(a, s(p, "patientNumber"));
                JsonObject v = new JsonObject();
                v.addProperty("Code", s(a, "securityCode"));
                v.addProperty("ValidationStatus", true);
                return ok(v);
            }

            // ---- profiles
            case "GET_PATIENT_PROFILE":
                return ok(profile(patientOf(s.user(r))));
            case "UPDATE_PATIENT_PROFILE": {
                JsonObject o = r.obj("UpdatedPatientDetails");
                JsonObject p = patientOf(s.user(o));
                if (!empty(s(o, "DOB")))
                    p.addProperty("dob", LabServer.iso(LabServer.clientDate(s(o, "DOB"))).substring(0, 10));
                if (o.has("Gender"))
                    p.add("gender", o.get("Gender"));
                if (o.has("CountryId"))
                    p.add("countryId", o.get("CountryId"));
                if (o.has("GovernrateId")) {
                    p.add("governorateId", o.get("GovernrateId"));
                    p.add("areaId", o.get("AreaId"));
                }
                if (o.has("Address"))
                    p.add("address", o.get("Address"));
                return okValue(true);
            }
            case "GET_DOCTOR_PROFILE": {
                // A doctor account without a profile gets an empty list
                JsonObject profile = profileOf(s.user(r), "3");
                return profile == null ? ok() : ok(profile);
            }
            case "GET_PAYER_PROFILE": {
                JsonObject profile = profileOf(s.user(r), "1").deepCopy();
                profile.addProperty("applyDate", date(s(profile, "applyDate")));
                profile.addProperty("expiryDate", date(s(profile, "expiryDate")));
                return ok(profile);
            }

            // ---- vital signs by registration
            case "GET_VITAL_SIGNS_LIST": {
                JsonObject u = s.user(r);
                JsonObject p = s.patient(r.need("PatientNo"));
                if (p == null || !canSee(u, s(p, "patientNumber")))
                    throw new Refused("Unknown patient number");
                List<JsonElement> out = new ArrayList<>();
                SimpleDateFormat shown = LabServer.utc("dd MMM yyyy HH:mm");
                for (JsonObject v : objs(s.arr("vitalSigns")))
                    if (s(v, "patientNo").equals(s(p, "patientNumber"))) {
                        JsonObject reg = new JsonObject();
                        reg.add("registrationId", v.get("registrationId"));
                        reg.addProperty("registrationDate", shown.format(LabServer.ms(s(v, "date"))));
                        out.add(reg);
                    }
                return ok(out.toArray(new JsonElement[0]));
            }
            case "GET_VITAL_SIGN_BY_REG_ID": {
                JsonObject v = find(s.arr("vitalSigns"), "registrationId", r.need("RegId"));
                if (v == null || !canSee(s.user(r), s(v, "patientNo")))
                    throw new Refused("Unknown registration");
                List<JsonElement> out = new ArrayList<>();
                for (JsonElement e : v.getAsJsonArray("signs")) {
                    JsonArray sign = e.getAsJsonArray();
                    JsonObject o = new JsonObject();
                    o.add("vitalSignsId", sign.get(0));
                    o.add("vitalSignsName", sign.get(1));
                    o.add("vitalSignsValue", sign.get(2));
                    out.add(o);
                }
                return ok(out.toArray(new JsonElement[0]));
            }
            default:
                return null;
        }
    }

    // userLoginInfo
    private static JsonObject info(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "UserName", "Password", "FullName", "MobileNo", "Email", "ResultVersion"})
            o.add(k, u.get(k));
        String type = s(u, "type");
        o.addProperty("IsDoctor", type.equals("3"));
        o.addProperty("IsPayer", type.equals("1"));
        o.addProperty("IsCenter", type.equals("5"));
        return o;
    }

    private void removeTokens(String key, String value) {
        JsonArray tokens = s.arr("tokens");
        for (int i = tokens.size() - 1; i >= 0; i--)
            if (value.equals(s(tokens.get(i).getAsJsonObject(), key)))
                tokens.remove(i);
    }

    private static JsonObject validation(String code, int status) {
        JsonObject v = new JsonObject();
        v.addProperty("Code", code);
        v.addProperty("ValidationStatus", status);
        return v;
    }

    private static boolean noContact(JsonObject p) {
        return empty(s(p, "email")) && empty(s(p, "mobile"));
    }

    private static String need(JsonObject o, String key) {
        if (empty(s(o, key)))
            throw new Refused(key + " is required");
        return s(o, key).trim();
    }

    // User names and passwords are 6 to 20 characters; a user name belongs to one account
    private void checkCredentials(String userName, String password, JsonObject owner) {
        if (userName == null || userName.length() < 6 || userName.length() > 20)
            throw new Refused("The user name must be 6 to 20 characters");
        if (password == null || password.length() < 6 || password.length() > 20)
            throw new Refused("The password must be 6 to 20 characters");
        JsonObject other = find(s.arr("users"), "UserName", userName);
        if (other != null && other != owner)
            throw new Refused("This user name is already taken");
    }

    // ---- activation requests, one per patient number: type 1 account creation, 2 e-mail or
    // mobile change, 3 account recovery; "securityCode" names the request, "code" is what the
    // patient receives (written to the log, as the text message would carry it)

    private JsonObject activations() {
        return s.data.getAsJsonObject("activations");
    }

    private JsonObject activation(String patientNo) {
        return activations().getAsJsonObject(patientNo);
    }

    // The patient number that a user name or patient number stands for
    private String key(String no) {
        JsonObject p = s.patient(no);
        return p == null ? no : s(p, "patientNumber");
    }

    private JsonObject request(String patientNo, int type) {
        JsonObject a = new JsonObject();
        a.addProperty("type", Integer.toString(type));
        a.addProperty("securityCode", Long.toHexString(random.nextLong() & 0xFFFFFFFFL));
        activations().add(patientNo, a);
        return a;
    }

    private String recovery(String patientNo) {
        JsonObject a = request(patientNo, 3);
        sendCode(a, patientNo);
        return s(a, "securityCode");
    }

    private void sendCode(JsonObject a, String patientNo) {
        String code = String.format("%06d", random.nextInt(1000000));
        a.addProperty("code", code);
        s.lastCode = code;
        System.out.println("labserver: activation code for patient " + patientNo + ": " + code);
    }

    private void confirm(String patientNo, JsonObject a) {
        switch (s(a, "type")) {
            case "1": {
                JsonObject p = a.has("patient") ? a.getAsJsonObject("patient") : s.patient(patientNo);
                if (a.has("patient"))
                    s.arr("patients").add(p);
                JsonObject u = new JsonObject();
                u.addProperty("id", LabServer.nextId(s.arr("users"), "id"));
                u.add("UserName", a.get("userName"));
                u.add("Password", a.get("password"));
                u.add("FullName", p.get("name"));
                u.add("MobileNo", p.get("mobile"));
                u.add("Email", p.get("email"));
                u.addProperty("type", 2);
                u.addProperty("patientNo", patientNo);
                u.addProperty("ResultVersion", 1);
                u.addProperty("notificationSetting", 1);
                s.arr("users").add(u);
                activations().remove(patientNo);
                break;
            }
            case "2": {
                s.patient(patientNo).add(s(a, "field"), a.get("value"));
                s.userOfPatient(patientNo).add(s(a, "field").equals("email") ? "Email" : "MobileNo", a.get("value"));
                activations().remove(patientNo);
                break;
            }
            default:
                // Recovery: the new credentials may now be set (ChangeUserAndPassword)
                a.addProperty("confirmed", true);
                a.remove("code");
        }
    }

    private static JsonObject newPatient(String no, JsonObject o) {
        JsonObject p = new JsonObject();
        p.addProperty("patientNumber", no);
        p.addProperty("name", need(o, "Name"));
        p.add("email", o.get("Email"));
        p.add("mobile", o.get("MobileNumber"));
        p.add("countryId", o.get("CountryId"));
        p.add("governorateId", o.get("Governorate"));
        p.add("areaId", o.get("AreaId"));
        p.add("address", o.get("Address"));
        p.add("gender", o.get("Gender"));
        p.addProperty("dob", empty(s(o, "Dob")) ? null : LabServer.iso(LabServer.clientDate(s(o, "Dob"))).substring(0, 10));
        return p;
    }

    private JsonObject patientOf(JsonObject u) {
        JsonObject p = s(u, "patientNo") == null ? null : s.patient(s(u, "patientNo"));
        if (p == null)
            throw new Refused("Not a patient account");
        return p;
    }

    // PatientProfile
    private JsonObject profile(JsonObject p) {
        JsonObject o = new JsonObject();
        o.add("patientNumber", p.get("patientNumber"));
        o.addProperty("dateOfBirth", date(s(p, "dob")));
        for (String k : new String[]{"name", "mobile", "email", "address", "gender"})
            o.add(k, p.get(k));
        o.add("country", s.country(s(p, "countryId")));
        o.add("governorate", s.governorate(find(s.arr("governorates"), "Id", s(p, "governorateId"))));
        o.add("area", s.area(find(s.arr("areas"), "Id", s(p, "areaId"))));
        return o;
    }

    private static JsonObject profileOf(JsonObject u, String type) {
        if (!type.equals(s(u, "type")))
            throw new Refused(type.equals("3") ? "Not a doctor account" : "Not a payer account");
        return u.getAsJsonObject("profile");
    }

    // A patient sees their own records; doctors and centers see their patients'
    private static boolean canSee(JsonObject u, String patientNo) {
        return patientNo.equals(s(u, "patientNo")) || "3".equals(s(u, "type")) || "5".equals(s(u, "type"));
    }
}
