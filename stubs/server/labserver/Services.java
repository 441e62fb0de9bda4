/*
 * Part of the stand-in lab-results web service (see LabServer): test results and their PDFs, the
 * tests catalogue, appointments, home-visit requests, questions to a doctor and surveys.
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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import labserver.LabServer.Refused;
import labserver.LabServer.Req;

final class Services {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final LabServer s;

    Services(LabServer s) {
        this.s = s;
    }

    JsonElement answer(String name, Req r) {
        switch (name) {
            // ---- results: the logged-in user's only, newest first, filtered and paged
            case "RequestUserResults": {
                JsonObject u = s.user(r);
                long from = empty(r.p("dateFrom")) ? Long.MIN_VALUE : LabServer.clientDate(r.p("dateFrom"));
                long to = empty(r.p("dateTo")) ? Long.MAX_VALUE : LabServer.clientDate(r.p("dateTo")) + DAY;
                String patientName = empty(r.p("patientName")) ? "" : r.p("patientName").trim().toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject result : results(u)) {
                    long visit = LabServer.ms(s(result, "visitDate"));
                    if (visit >= from && visit < to && patientName(result).toLowerCase(Locale.ROOT).contains(patientName))
                        found.add(grouped(result));
                }
                return list(page(found, r));
            }
            case "GetUserResult": {
                JsonObject result = result(s.user(r), "id", r.need("ResultId"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject report : objs(result.getAsJsonArray("reports"))) {
                    JsonObject row = new JsonObject();
                    row.add("id", report.get("id"));
                    row.addProperty("Name", patientName(result));
                    row.add("PatientNumber", result.get("patientNo"));
                    row.add("ReportName", report.get("name"));
                    row.addProperty("URL", "files/results/" + s(report, "id") + ".pdf");
                    row.addProperty("VisitDate", date(s(result, "visitDate")));
                    row.addProperty("Timestamp", date(s(result, "visitDate")));
                    rows.add(row);
                }
                return list(rows);
            }
            case "GetUserResultByAccession":
                return withStatus(grouped(result(s.user(r), "accession", r.need("AccNum"))));

            // ---- the tests catalogue, searched by name (English or Arabic) and paged
            case "GetPageServices":
            case "GetPageStandardServicesList": {
                String key = r.searchKey() == null ? "" : r.searchKey().trim().toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject t : objs(s.arr("tests"))) {
                    if (!s(t, "name").toLowerCase(Locale.ROOT).contains(key) && !s(t, "arName").contains(key))
                        continue;
                    JsonObject o = new JsonObject();
                    if (name.equals("GetPageServices")) {
                        o.add("serviceName", t.get("name"));
                        o.add("details", t.get("details"));
                    } else {
                        o.add("testEnglishName", t.get("name"));
                        o.add("testArabicName", t.get("arName"));
                        o.add("englishDiscreption", t.get("details"));
                        o.add("arabicDiscreption", t.get("arDetails"));
                    }
                    found.add(o);
                }
                return LabServer.result("200", null, r.searchKey(), page(found, r).toArray(new JsonElement[0]));
            }

            // ---- appointments, kept per user
            case "APPOINTMENTS": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject a : s.owned("appointments", s.user(r))) {
                    JsonObject o = new JsonObject();
                    o.add("id", a.get("id"));
                    o.add("appointmentType", a.get("appointmentType"));
                    o.addProperty("appointmentDate", date(s(a, "visitDate")));
                    o.add("registrationStatus", a.get("registrationStatus"));
                    out.add(0, o);
                }
                return ok(out.toArray(new JsonElement[0]));
            }
            case "SubmitAppointment": {
                JsonObject o = r.obj("appointmentRequest");
                JsonObject u = s.user(o);
                String branch = branch(s(o, "branchId"));
                if (branch == null)
                    throw new Refused("Choose a branch");
                String visit = visitDate(s(o, "visitDate"));
                JsonArray ids = o.has("patientsIds") && o.get("patientsIds").isJsonArray() ? o.getAsJsonArray("patientsIds") : new JsonArray();
                if (ids.isEmpty())
                    throw new Refused("Choose the patients");
                List<JsonObject> made = new ArrayList<>();
                for (JsonElement id : ids) {
                    JsonObject a = new JsonObject();
                    a.addProperty("userId", u.get("id").getAsInt());
                    a.addProperty("branchId", Integer.parseInt(branch));
                    a.addProperty("paymentMethod", o.has("paymentMethodId") ? o.get("paymentMethodId").getAsInt() : 0);
                    a.addProperty("visitDate", visit);
                    a.add("comments", o.get("comments"));
                    a.addProperty("registrationStatus", 1);
                    setPatient(a, u, id.getAsString());
                    made.add(a);
                }
                List<JsonElement> numbers = new ArrayList<>();
                for (JsonObject a : made) {
                    a.addProperty("id", LabServer.nextId(s.arr("appointments"), "id"));
                    s.arr("appointments").add(a);
                    numbers.add(a.get("id"));
                }
                return ok(numbers.toArray(new JsonElement[0]));
            }
            case "GetAppointmentbyID": {
                JsonObject a = appointment(s.user(r), r.need("AppointmentID"));
                JsonObject o = new JsonObject();
                o.add("appointementId", a.get("id"));
                o.add("branch_Id", a.get("branchId"));
                o.addProperty("appointmentDate", date(s(a, "visitDate")));
                o.add("paymentMethod", a.get("paymentMethod"));
                o.add("comments", a.get("comments"));
                o.add("countryCode", a.get("countryCode"));
                o.add("mobileNumber", a.get("mobileNumber"));
                o.add("email", a.get("email"));
                o.add("patientID", a.get("patientId"));
                return ok(o);
            }
            case "UpdateAppointment": {
                JsonObject o = r.obj("appointmentRequest");
                JsonObject u = s.user(o);
                JsonObject a = appointment(u, s(o, "appointementId"));
                if (a.get("registrationStatus").getAsInt() == 0)
                    throw new Refused("This appointment is cancelled");
                // A branch that the screen left unpicked (-1) keeps the booked one
                String branch = branch(s(o, "branchId"));
                String visit = visitDate(s(o, "visitDate"));
                if (!empty(s(o, "patientId")))
                    setPatient(a, u, s(o, "patientId"));
                if (branch != null)
                    a.addProperty("branchId", Integer.parseInt(branch));
                a.addProperty("visitDate", visit);
                if (o.has("paymentMethodId"))
                    a.add("paymentMethod", o.get("paymentMethodId"));
                if (o.has("comments"))
                    a.add("comments", o.get("comments"));
                for (String k : new String[]{"countryCode", "mobileNumber", "email"})
                    if (o.has(k) && a.get("appointmentType").getAsInt() == 1)
                        a.add(k, o.get(k));
                return okValue(true);
            }
            case "CancelAppointment":
                s.arr("appointments").remove(appointment(s.user(r), r.need("AppointmentID")));
                return okValue(true);
            // A relative is one of the lab's patients, other than the user, whose e-mail or
            // mobile matches what was entered
            case "validateRelative": {
                JsonObject u = s.user(r);
                JsonObject p = s.patient(r.need("relativeId"));
                boolean known = p != null && !s(p, "patientNumber").equals(s(u, "patientNo"))
                        && ((!empty(r.p("email")) && r.p("email").trim().equalsIgnoreCase(s(p, "email")))
                        || (!empty(r.p("MobileNumber")) && s(p, "mobile") != null && digits(r.p("MobileNumber")).endsWith(digits(s(p, "mobile")))));
                return okValue(known);
            }

            // ---- home visits: stored with their photos; the reply is a new ticket number
            case "RequestHomeVisit": {
                JsonObject o = r.obj("parameter").deepCopy();
                for (String k : new String[]{"patientName", "phone", "visitDate", "dob"})
                    if (empty(s(o, k)))
                        throw new Refused(k + " is required");
                LabServer.clientDate(s(o, "visitDate"));
                JsonArray visits = s.arr("homeVisits");
                String ticket = "HV-" + (1001 + visits.size());
                o.add("photos", saveImages(o.remove("Attachments"), o.remove("AttachmentsExtention"), ticket.toLowerCase(Locale.ROOT)));
                o.remove("authCode");
                o.addProperty("ticket", ticket);
                visits.add(o);
                JsonObject result = new JsonObject();
                result.addProperty("patientTicket", ticket);
                JsonObject out = new JsonObject();
                out.add("requestHomeVisitResult", result);
                return withStatus(out);
            }

            // ---- questions to a doctor: 1 new, 2 seen, 3 replied (a reply is written into the
            // data); images are kept and served back by URL
            case "ASK_DOCTORS": {
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject q : s.owned("questions", s.user(r)))
                    out.add(0, question(q));
                return ok(out.toArray(new JsonElement[0]));
            }
            case "GET_QUESTION":
                return ok(question(question(s.user(r), r.need("id"))));
            case "SubmitNewQuestion": {
                JsonObject o = r.obj("newQuestion");
                JsonObject u = s.user(o);
                if (empty(s(o, "QuestionText")))
                    throw new Refused("Write your question");
                JsonObject q = new JsonObject();
                int id = LabServer.nextId(s.arr("questions"), "id");
                q.addProperty("id", id);
                q.addProperty("userId", u.get("id").getAsInt());
                q.add("question", o.get("QuestionText"));
                q.addProperty("questionDate", LabServer.iso(System.currentTimeMillis()));
                q.addProperty("status", 1);
                q.add("reply", null);
                q.add("replyDate", null);
                q.add("images", saveImages(o.get("Images"), o.get("ImagesExtention"), "q" + id));
                q.add("replyImages", new JsonArray());
                s.arr("questions").add(q);
                return ok(question(q));
            }
            case "UpdateDoctorQuestion": {
                JsonObject o = r.obj("updateQuestion");
                JsonObject q = question(s.user(o), s(o, "QuestionId"));
                if (q.get("status").getAsInt() >= 3)
                    throw new Refused("A replied question cannot be changed");
                if (empty(s(o, "QuestionText")))
                    throw new Refused("Write your question");
                q.add("question", o.get("QuestionText"));
                q.getAsJsonArray("images").addAll(saveImages(o.get("Images"), o.get("ImagesExtention"), "q" + s(q, "id") + "-" + q.getAsJsonArray("images").size()));
                return ok(question(q));
            }
            case "DELETE_QUESTION": {
                JsonObject u = s.user(r);
                s.arr("questions").remove(question(u, r.need("questionId")));
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject q : s.owned("questions", u))
                    out.add(0, question(q));
                return ok(out.toArray(new JsonElement[0]));
            }

            // ---- surveys: Status 1 open, 2 closed (or answered by this user); answers are
            // counted into the percentages
            case "SURVEYS": {
                JsonObject u = s.user(r);
                List<JsonElement> out = new ArrayList<>();
                for (JsonObject survey : objs(s.arr("surveys"))) {
                    JsonObject o = new JsonObject();
                    o.add("surveyId", survey.get("surveyId"));
                    o.add("surveyTitle", survey.get("surveyTitle"));
                    o.addProperty("Status", status(survey, u));
                    out.add(o);
                }
                return ok(out.toArray(new JsonElement[0]));
            }
            case "GET_SURVEY_DETAILS": {
                JsonObject u = s.user(r);
                return ok(survey(survey(r.need("surveyId")), u));
            }
            case "SubmitSurveyAnswer": {
                JsonObject o = r.obj("surveyanswer");
                JsonObject u = s.user(o);
                JsonObject survey = survey(s(o, "surveyId"));
                if (!status(survey, u).equals("1"))
                    throw new Refused("This survey is closed");
                JsonArray questions = o.getAsJsonArray("questionIds"), answers = o.getAsJsonArray("answerIds");
                List<JsonArray> chosen = new ArrayList<>();
                Set<String> answered = new HashSet<>();
                for (int i = 0; questions != null && answers != null && i < Math.min(questions.size(), answers.size()); i++) {
                    JsonObject q = find(survey.getAsJsonArray("questions"), "id", questions.get(i).getAsString());
                    JsonArray answer = null;
                    for (JsonElement a : q == null ? new JsonArray() : q.getAsJsonArray("answers"))
                        if (a.getAsJsonArray().get(0).getAsString().equals(answers.get(i).getAsString()))
                            answer = a.getAsJsonArray();
                    if (answer == null || !answered.add(s(q, "id")))
                        throw new Refused("Unknown answer");
                    chosen.add(answer);
                }
                if (answered.size() != survey.getAsJsonArray("questions").size())
                    throw new Refused("Answer every question");
                for (JsonArray answer : chosen)
                    answer.set(2, new JsonPrimitive(answer.get(2).getAsInt() + 1));
                survey.getAsJsonArray("answeredBy").add(u.get("id"));
                return ok(survey(survey, u));
            }
            default:
                return null;
        }
    }

    // ---- results

    private List<JsonObject> results(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject result : objs(s.arr("results")))
            if (visible(u, result))
                out.add(result);
        out.sort(Comparator.comparing((JsonObject x) -> s(x, "visitDate")).reversed());
        return out;
    }

    // A patient sees their own results, a doctor and a payer those that name them, a center all
    private static boolean visible(JsonObject u, JsonObject result) {
        switch (s(u, "type")) {
            case "2":
                return s(result, "patientNo").equals(s(u, "patientNo"));
            case "3":
                return s(u, "id").equals(s(result, "doctorId"));
            case "1":
                return s(u, "id").equals(s(result, "payerId"));
            default:
                return true;
        }
    }

    private JsonObject result(JsonObject u, String key, String value) {
        JsonObject result = find(s.arr("results"), key, value);
        if (result == null || !visible(u, result))
            throw new Refused("Unknown result");
        return result;
    }

    private String patientName(JsonObject result) {
        JsonObject p = find(s.arr("patients"), "patientNumber", s(result, "patientNo"));
        return p == null ? "" : s(p, "name");
    }

    // GroupedResultList: one visit with the URL of each of its reports
    private JsonObject grouped(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("visitTime", date(s(result, "visitDate")));
        o.addProperty("serviceNumber", result.getAsJsonArray("reports").size());
        o.add("patientNo", result.get("patientNo"));
        o.addProperty("patientName", patientName(result));
        o.add("accessionNumber", result.get("accession"));
        JsonArray urls = new JsonArray();
        for (JsonObject report : objs(result.getAsJsonArray("reports")))
            urls.add("files/results/" + s(report, "id") + ".pdf");
        o.add("resultsUrls", urls);
        return o;
    }

    private static <T> List<T> page(List<T> items, Req r) {
        int size = Math.max(1, r.integer("pageSize", 30)), index = Math.max(1, r.integer("pageIndex", 1));
        int from = Math.min(items.size(), (index - 1) * size);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    // A one-page PDF of a report, made from the result's data; null for an unknown report
    byte[] resultPdf(String reportId) {
        for (JsonObject result : objs(s.arr("results")))
            for (JsonObject report : objs(result.getAsJsonArray("reports")))
                if (s(report, "id").equals(reportId)) {
                    List<String> lines = new ArrayList<>();
                    lines.add(s(s.data.getAsJsonObject("lab"), "name"));
                    lines.add("");
                    lines.add("Patient: " + patientName(result) + "   No. " + s(result, "patientNo"));
                    lines.add("Accession: " + s(result, "accession") + "   Visit: " + s(result, "visitDate").replace('T', ' '));
                    lines.add("");
                    lines.add(s(report, "name"));
                    for (JsonElement e : report.getAsJsonArray("lines")) {
                        JsonArray l = e.getAsJsonArray();
                        lines.add(String.format("%-28s %8s %-8s  (%s)", l.get(0).getAsString(), l.get(1).getAsString(), l.get(2).getAsString(), l.get(3).getAsString()));
                    }
                    return pdf(lines);
                }
        return null;
    }

    private static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 790 Td 18 TL");
        for (String line : lines)
            text.append(" (").append(line.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets)
            write(out, String.format("%010d 00000 n \n", offset));
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---- appointments

    private JsonObject appointment(JsonObject u, String id) {
        for (JsonObject a : s.owned("appointments", u))
            if (s(a, "id").equals(id))
                return a;
        throw new Refused("Unknown appointment");
    }

    // The id of a branch of the lab, or null
    private String branch(String id) {
        return id != null && find(s.arr("labs"), "id", id) != null ? id : null;
    }

    private static String visitDate(String value) {
        if (empty(value))
            throw new Refused("Choose the visit date");
        return LabServer.iso(LabServer.clientDate(value));
    }

    // The user themself (type 0) or one of the lab's patients as a relative (type 1)
    private void setPatient(JsonObject a, JsonObject u, String id) {
        if (id.equals(s(u, "UserName")) || id.equals(s(u, "patientNo"))) {
            a.addProperty("appointmentType", 0);
            a.addProperty("patientId", id);
            for (String k : new String[]{"countryCode", "mobileNumber", "email"})
                a.add(k, null);
            return;
        }
        JsonObject p = s.patient(id);
        if (p == null)
            throw new Refused("No patient with the number " + id);
        a.addProperty("appointmentType", 1);
        a.addProperty("patientId", id);
        a.add("countryCode", s.country(s(p, "countryId")).get("AreaCode"));
        a.add("mobileNumber", p.get("mobile"));
        a.add("email", p.get("email"));
    }

    private static String digits(String s) {
        return s.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    // ---- uploads: Base64 images with their extensions, stored as files/uploads/<name>-<n>.<ext>

    private JsonArray saveImages(JsonElement images, JsonElement extensions, String name) {
        JsonArray paths = new JsonArray();
        if (images == null || !images.isJsonArray())
            return paths;
        JsonArray ext = extensions != null && extensions.isJsonArray() ? extensions.getAsJsonArray() : new JsonArray();
        for (int i = 0; i < images.getAsJsonArray().size(); i++) {
            String e = i < ext.size() && !ext.get(i).isJsonNull() ? ext.get(i).getAsString().replaceAll("[^A-Za-z0-9]", "") : "";
            String path = "files/uploads/" + name + "-" + (i + 1) + "." + (e.isEmpty() ? "jpg" : e);
            s.uploads.put(path, Base64.getMimeDecoder().decode(images.getAsJsonArray().get(i).getAsString()));
            paths.add(path);
        }
        return paths;
    }

    // ---- questions

    private JsonObject question(JsonObject u, String id) {
        for (JsonObject q : s.owned("questions", u))
            if (s(q, "id").equals(id))
                return q;
        throw new Refused("Unknown question");
    }

    // AskDoctors
    private static JsonObject question(JsonObject q) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("question", q.get("question"));
        o.addProperty("questionDate", date(s(q, "questionDate")));
        o.add("reply", q.get("reply"));
        o.addProperty("replyDate", date(s(q, "replyDate")));
        o.add("questionStatusLabel", q.get("status"));
        o.add("questionImageList", images(q.getAsJsonArray("images")));
        o.add("repliedQuestionImageList", images(q.getAsJsonArray("replyImages")));
        return o;
    }

    private static JsonArray images(JsonArray paths) {
        JsonArray out = new JsonArray();
        for (JsonElement p : paths) {
            JsonObject image = new JsonObject();
            image.add("fileName", p);
            out.add(image);
        }
        return out;
    }

    // ---- surveys

    private JsonObject survey(String id) {
        JsonObject survey = find(s.arr("surveys"), "surveyId", id);
        if (survey == null)
            throw new Refused("Unknown survey");
        return survey;
    }

    private static String status(JsonObject survey, JsonObject u) {
        return survey.get("closed").getAsBoolean() || survey.getAsJsonArray("answeredBy").contains(u.get("id")) ? "2" : "1";
    }

    // Surveys with its questions and each answer's share of the answers given
    private static JsonObject survey(JsonObject survey, JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("surveyId", survey.get("surveyId"));
        o.add("surveyTitle", survey.get("surveyTitle"));
        o.addProperty("Status", status(survey, u));
        JsonArray questions = new JsonArray();
        for (JsonObject q : objs(survey.getAsJsonArray("questions"))) {
            int total = 0;
            for (JsonElement a : q.getAsJsonArray("answers"))
                total += a.getAsJsonArray().get(2).getAsInt();
            JsonArray answers = new JsonArray();
            for (JsonElement e : q.getAsJsonArray("answers")) {
                JsonArray a = e.getAsJsonArray();
                JsonObject answer = new JsonObject();
                answer.add("id", a.get(0));
                answer.add("answerText", a.get(1));
                answer.addProperty("Percentage", total == 0 ? 0 : Math.round(a.get(2).getAsInt() * 1000.0 / total) / 10.0);
                answers.add(answer);
            }
            JsonObject question = new JsonObject();
            question.add("id", q.get("id"));
            question.add("questionTitle", q.get("questionTitle"));
            question.add("answersList", answers);
            questions.add(question);
        }
        o.add("questionList", questions);
        return o;
    }
}
