// Part of the backend stand-in (see Backend): connect a doctor. The case sheet (a multipart POST)
// puts the patient in the video-consult queue; the wait is computed from the patient's place in it
// and the doctors on duty (the "cad" key of data.json); the QuickBlox login, the doctor-available
// notification requests and the ratings are kept here. A doctor finishes a consultation through a
// call of the stand-in's own (finishConsultation), which writes a prescription (an image and a PDF
// it serves itself) into the patient's health records, beside the images the patient uploaded with
// the case sheet.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaretec.lth.utils.Const;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class CadApi {

    /** The reply the app waits for to go on to the queue. */
    static final String QUEUED = "Patient entered in to queue successful";
    private static final String[] REQUIRED = {"patient_id", "name", "age", "height", "weight", "symptoms",
            "present_medication", "past_medication", "gender"};

    private final Backend backend;
    private final JsonObject catalogue;
    private final Random random = new SecureRandom();
    /** Case sheets waiting for a doctor, first come first: the form's fields plus "images" (URLs) and "time". */
    public final List<JsonObject> queue = new ArrayList<>();
    /** Finished consultations: consultation_id, patient_id, doctor, images, time; stars and message once rated. */
    public final List<JsonObject> consultations = new ArrayList<>();
    /** Case sheets with images, as the user's own uploads in the health records. */
    public final List<JsonObject> uploads = new ArrayList<>();
    /** Requests to be told when a doctor is free (CAD_TO_GET_NOTIFICATION bodies). */
    public final List<JsonObject> notifyRequests = new ArrayList<>();
    /** QuickBlox logins by app user id. */
    public final Map<String, JsonObject> quickblox = new LinkedHashMap<>();
    /** Files served under /cad/files/, by name. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextConsultationId = 301;

    CadApi(Backend backend) {
        this.backend = backend;
        this.catalogue = backend.data.getAsJsonObject("cad");
        backend.on("POST", ProfileApi.path(Const.CAD_GET_CASE_SHEET), this::caseSheet);
        backend.on("GET", ProfileApi.path(Const.CAD_GET_WAITING_TIME.substring(0, Const.CAD_GET_WAITING_TIME.indexOf('?'))), call -> authorized(call, this::waitingTime));
        backend.on("POST", ProfileApi.path(Const.CAD_QUICKBLOX_DETAILS), call -> authorized(call, this::quickbloxDetails));
        backend.on("POST", ProfileApi.path(Const.CAD_TO_GET_NOTIFICATION), call -> authorized(call, this::notifyMe));
        backend.on("POST", ProfileApi.path(Const.CAD_POST_RATING), call -> authorized(call, this::rate));
        backend.on("GET", ProfileApi.path(Const.CAD_HEALTH_RECORDS), call -> authorized(call, this::healthRecords));
        backend.on("GET", "/cad/files/", call -> {
            String[] rest = call.rest("/cad/files/");
            return rest.length > 0 && files.containsKey(rest[0]) ? files.get(rest[0]) : Backend.status("error");
        });
    }

    /** The calls carry the app's token, bare or as "Token token=<token>" (both are the app's forms). */
    private Object authorized(Backend.Call call, Backend.Handler handler) throws Exception {
        String header = call.headers.get("authorization");
        String token = header != null && header.startsWith("Token token=") ? header.substring(12) : header;
        if (!Const.CAD_ACCESS_TOKEN.equals(token)) {
            JsonObject reply = Backend.status("error");
            reply.addProperty("error", "Not authorised");
            return reply;
        }
        return handler.handle(call);
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject queued(String patientId) {
        for (JsonObject sheet : queue) {
            if (text(sheet, "patient_id").equals(patientId)) {
                return sheet;
            }
        }
        return null;
    }

    private static JsonObject message(String status, String message) {
        JsonObject reply = Backend.status(status);
        reply.addProperty("message", message);
        return reply;
    }

    // ---- The case sheet and the queue -------------------------------------------------------

    /** Multipart: the form's fields and the files "prescriptions[]". A patient already waiting keeps the place. */
    private Object caseSheet(Backend.Call call) throws Exception {
        JsonObject sheet = new JsonObject();
        JsonArray images = new JsonArray();
        for (Backend.Part part : call.parts()) {
            if (part.fileName == null) {
                sheet.addProperty(part.name, part.text());
            } else if (part.name.equals("prescriptions[]")) {
                images.add(serve(files.size() + 1 + "-" + part.fileName, part.content));
            }
        }
        for (String field : REQUIRED) {
            if (text(sheet, field).trim().isEmpty()) {
                return message("error", "Please fill " + field.replace('_', ' '));
            }
        }
        if (!text(sheet, "patient_id").matches("\\d+") || !backend.users.byId.containsKey(Integer.valueOf(text(sheet, "patient_id")))) {
            return message("error", "Unknown patient");
        }
        sheet.add("images", images);
        sheet.addProperty("time", System.currentTimeMillis());
        if (images.size() > 0) {
            uploads.add(sheet);
        }
        JsonObject waiting = queued(text(sheet, "patient_id"));
        if (waiting != null) {
            queue.set(queue.indexOf(waiting), sheet);
        } else {
            queue.add(sheet);
        }
        return message("success", QUEUED);
    }

    /** The doctors on duty who can take the patient: the female ones only for a female dependency. */
    private int doctorsFor(boolean femaleOnly) {
        int count = 0;
        for (JsonElement doctor : catalogue.getAsJsonArray("doctors")) {
            JsonObject d = doctor.getAsJsonObject();
            if (d.get("onDuty").getAsBoolean() && (!femaleOnly || text(d, "gender").equals("female"))) {
                count++;
            }
        }
        return count;
    }

    /** {"time": minutes} from the place in the queue and the doctors on duty; a text when none is; {"error"} when not queued. */
    private Object waitingTime(Backend.Call call) {
        JsonObject sheet = queued(call.query.get("patient_id"));
        JsonObject reply = new JsonObject();
        if (sheet == null) {
            reply.addProperty("error", "You are not in the queue. Please fill the case sheet again.");
            return reply;
        }
        int doctors = doctorsFor(Boolean.parseBoolean(call.query.get("is_female_dependency")));
        if (doctors == 0) {
            reply.addProperty("time", "No doctor available");
            return reply;
        }
        int place = queue.indexOf(sheet) + 1;
        reply.addProperty("time", String.valueOf((double) place * catalogue.get("minutesPerConsultation").getAsInt() / doctors));
        return reply;
    }

    /** The patient's QuickBlox login, made on the first request: {status 200, quickblox_details}. */
    private Object quickbloxDetails(Backend.Call call) {
        String userId = call.field("happ_id");
        JsonObject reply = new JsonObject();
        if (userId == null || !userId.matches("\\d+") || !backend.users.byId.containsKey(Integer.valueOf(userId))) {
            reply.addProperty("status", 404);
            return reply;
        }
        if (!quickblox.containsKey(userId)) {
            JsonObject login = new JsonObject();
            login.addProperty("q_login", "happ" + userId);
            login.addProperty("q_password", Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
            quickblox.put(userId, login);
        }
        reply.addProperty("status", 200);
        reply.add("quickblox_details", quickblox.get(userId));
        return reply;
    }

    /** The patient leaves the queue and asks to be told when a doctor is free. */
    private Object notifyMe(Backend.Call call) {
        queue.remove(queued(call.field("patient_id")));
        notifyRequests.add(call.json());
        return Backend.status("success");
    }

    private Object rate(Backend.Call call) {
        for (JsonObject consultation : consultations) {
            if (text(consultation, "consultation_id").equals(call.field("consultation_id"))) {
                double stars = Double.parseDouble(call.field("stars"));
                if (stars <= 0 || stars > 5) {
                    return message("error", "Stars must be from 0.5 to 5");
                }
                consultation.addProperty("stars", stars);
                consultation.addProperty("message", call.field("message"));
                return Backend.status("success");
            }
        }
        return message("error", "No such consultation");
    }

    // ---- The doctor's side and the health records ------------------------------------------

    /**
     * The doctor takes the patient out of the queue, ends the video call and writes the
     * prescription (served as an image and a PDF). Gives the consultation id, which the
     * "consultation completed" notification carries; -1 when the patient isn't waiting.
     */
    public int finishConsultation(int patientId, String doctor, String prescription) throws Exception {
        JsonObject sheet = queued(String.valueOf(patientId));
        if (sheet == null) {
            return -1;
        }
        queue.remove(sheet);
        int id = nextConsultationId++;
        JsonArray images = new JsonArray();
        images.add(serve("rx-" + id + ".png", png()));
        images.add(serve("rx-" + id + ".pdf", pdf(doctor + ": " + prescription)));
        JsonObject consultation = new JsonObject();
        consultation.addProperty("consultation_id", String.valueOf(id));
        consultation.addProperty("patient_id", String.valueOf(patientId));
        consultation.addProperty("doctor", doctor);
        consultation.addProperty("prescription", prescription);
        consultation.add("images", images);
        consultation.addProperty("time", System.currentTimeMillis());
        consultations.add(consultation);
        return id;
    }

    /** The user's prescriptions, newest first, as PendingMyCart {title (date first), prescriptionId, images}. */
    private Object healthRecords(Backend.Call call) {
        String[] rest = call.rest(ProfileApi.path(Const.CAD_HEALTH_RECORDS));
        String userId = rest.length > 0 ? rest[0] : "";
        if (!userId.matches("\\d+") || !backend.users.byId.containsKey(Integer.valueOf(userId))) {
            return Backend.status("error");
        }
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject consultation : consultations) {
            if (text(consultation, "patient_id").equals(userId)) {
                records.add(record(consultation, "RX" + text(consultation, "consultation_id"), text(consultation, "doctor")));
            }
        }
        for (JsonObject sheet : uploads) {
            if (text(sheet, "patient_id").equals(userId)) {
                records.add(record(sheet, "UP" + (uploads.indexOf(sheet) + 1), "Uploaded with the case sheet"));
            }
        }
        records.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            record.remove("time");
            list.add(record);
        }
        JsonObject reply = Backend.status("success");
        reply.add("prescriptionList", list);
        return reply;
    }

    private static JsonObject record(JsonObject source, String id, String what) {
        long time = source.get("time").getAsLong();
        JsonObject record = new JsonObject();
        record.addProperty("title", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(time)) + " " + what);
        record.addProperty("prescriptionId", id);
        record.add("images", source.get("images"));
        record.addProperty("time", time);
        return record;
    }

    // ---- Files --------------------------------------------------------------------------------

    private String serve(String name, byte[] data) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(safe, data);
        return Const.SERVER + "cad/files/" + safe;
    }

    /** A prescription's page as a picture: white, with a blue header band. */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 160; y++) {
                image.setRGB(x, y, y < 24 ? 0x1E88E5 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF with the text. */
    static byte[] pdf(String text) {
        String escaped = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 12 Tf 50 780 Td (" + escaped + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
