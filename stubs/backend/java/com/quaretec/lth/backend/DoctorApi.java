// Part of the backend stand-in (see Backend): find a doctor and doctor appointments. The catalogue
// (cities, specialities, symptoms, hospitals, doctors with fees, stars, days and slots) is the
// "doctors" key of data.json. SEARCH_DOCTORS runs the app's SQL fragments on an in-memory H2 copy of
// it, in tables named as the fragments' aliases: S specialities, C cities, H hospitals, D doctors,
// TDA working days, TDHM hospital-doctor fees, T stars.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class DoctorApi {

    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /** Kilometres from the point given as parameters (lat, lang, lat) to the hospital. */
    private static final String DISTANCE = "6371 * ACOS(LEAST(1, GREATEST(-1, COS(RADIANS(?)) * COS(RADIANS(H.lat))"
            + " * COS(RADIANS(H.lan) - RADIANS(?)) + SIN(RADIANS(?)) * SIN(RADIANS(H.lat)))))";

    private final Backend backend;
    private final JsonObject catalogue;
    private Connection db;
    private byte[] placeholderPng;
    /** Enquiries (DOCTOR_ENQUIRY bodies), oldest first. */
    public final List<JsonObject> enquiries = new ArrayList<>();
    /** eDoc user ids by app user id (S_STORE_EDOC_ID), and every eDoc id handed out. */
    public final Map<Integer, String> edocUserIds = new HashMap<>();
    private final Set<String> edocIds = new LinkedHashSet<>();
    /** eDoc patient ids by "edocUserId|first|last". */
    private final Map<String, String> patients = new HashMap<>();
    private int nextEdocId = 5001;
    private int nextEdocAppnId = 90001;

    DoctorApi(Backend backend) {
        this.backend = backend;
        this.catalogue = backend.data.getAsJsonObject("doctors");
        backend.on("GET", "/doctors/search", this::search);
        backend.on("GET", "/doctors/specialities", call -> list("specialityList", catalogue.getAsJsonArray("specialities")));
        backend.on("GET", "/cad/symptoms", call -> list("symptomList", catalogue.getAsJsonArray("symptoms")));
        backend.on("GET", "/doctors/profile/", this::profile);
        backend.on("POST", "/doctors/enquiry", this::enquiry);
        backend.on("GET", "/doctors/favourites/", this::favourites);
        backend.on("GET", "/doctors/dates/", this::dates);
        backend.on("GET", "/doctors/slots", this::slots);
        backend.on("GET", "/edoc/user-exists/", this::edocUserExists);
        backend.on("POST", "/edoc/user-exchange", this::edocUserExchange);
        backend.on("POST", "/edoc/store-id", this::storeEdocId);
        backend.on("POST", "/appointments/book", this::book);
        backend.on("POST", "/appointments/cancel", this::cancel);
        backend.on("GET", "/appointments/user/", this::userAppointments);
        backend.on("GET", "/images/", call -> placeholderPng());
    }

    // ---- Catalogue --------------------------------------------------------------------------

    private JsonObject find(String list, String key, String id) {
        for (JsonElement item : catalogue.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(key).getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject doctor(String drId) {
        return drId == null ? null : find("doctors", "drId", drId.trim());
    }

    private JsonObject hospitalOf(JsonObject doctor) {
        return find("hospitals", "hospitalId", doctor.get("hospitalId").getAsString());
    }

    private JsonObject specialityOf(JsonObject doctor) {
        return find("specialities", "specialityID", doctor.get("specialityID").getAsString());
    }

    /** A doctor in the app's FavouriteDoctor form. */
    private JsonObject doctorJson(JsonObject doctor) {
        JsonObject hospital = hospitalOf(doctor);
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"drId", "isEdocDr", "imageUrl", "firstName", "lastName", "experiance", "qualification", "languages"}) {
            reply.add(key, doctor.get(key));
        }
        reply.addProperty("hospitalId", doctor.get("hospitalId").getAsString());
        reply.addProperty("speciality", specialityOf(doctor).get("specialityName").getAsString());
        reply.addProperty("specialityId", doctor.get("specialityID").getAsString());
        reply.addProperty("hospital", hospital.get("name").getAsString());
        reply.addProperty("fee", doctor.get("fee").getAsString());
        reply.addProperty("rating", doctor.get("rating").getAsString());
        reply.add("lat", hospital.get("lat"));
        reply.add("lan", hospital.get("lan"));
        reply.addProperty("address", hospital.get("address").getAsString());
        reply.addProperty("cityId", hospital.get("cityId").getAsString());
        return reply;
    }

    private static JsonObject list(String key, JsonArray items) {
        JsonObject reply = Backend.status(items.size() > 0 ? "success" : "no record");
        reply.add(key, items);
        return reply;
    }

    // ---- Search (SQL) ---------------------------------------------------------------------------

    private Connection db() throws SQLException {
        if (db == null) {
            db = DriverManager.getConnection("jdbc:h2:mem:;IGNORECASE=TRUE");
            db.createStatement().execute("CREATE TABLE S(specialityId INT, specialityName VARCHAR, RefspecialityName VARCHAR);"
                    + "CREATE TABLE C(city_id INT, city_name VARCHAR);"
                    + "CREATE TABLE H(hospitalId INT, city_id INT, lat DOUBLE, lan DOUBLE);"
                    + "CREATE TABLE D(drId INT, specialityId INT, gender VARCHAR, isEdocDr INT);"
                    + "CREATE TABLE TDA(drId INT, IsSun INT, IsMon INT, IsTus INT, IsWed INT, IsThr INT, IsFri INT, IsSat INT);"
                    + "CREATE TABLE TDHM(drId INT, hospitalId INT, Fees INT);"
                    + "CREATE TABLE T(drId INT, DocStar DOUBLE)");
            for (JsonElement e : catalogue.getAsJsonArray("specialities")) {
                JsonObject s = e.getAsJsonObject();
                insert("S", s.get("specialityID").getAsInt(), s.get("specialityName").getAsString(), s.get("refSpecialityName").getAsString());
            }
            for (JsonElement e : catalogue.getAsJsonArray("cities")) {
                insert("C", e.getAsJsonObject().get("cityId").getAsInt(), e.getAsJsonObject().get("cityName").getAsString());
            }
            for (JsonElement e : catalogue.getAsJsonArray("hospitals")) {
                JsonObject h = e.getAsJsonObject();
                insert("H", h.get("hospitalId").getAsInt(), h.get("cityId").getAsInt(), h.get("lat").getAsDouble(), h.get("lan").getAsDouble());
            }
            for (JsonElement e : catalogue.getAsJsonArray("doctors")) {
                JsonObject d = e.getAsJsonObject();
                int id = d.get("drId").getAsInt();
                insert("D", id, d.get("specialityID").getAsInt(), d.get("gender").getAsString(), d.get("isEdocDr").getAsInt());
                List<String> days = Arrays.asList(d.get("days").getAsString().split(","));
                Object[] flags = new Object[8];
                flags[0] = id;
                for (int i = 0; i < 7; i++) {
                    flags[i + 1] = days.contains(DAYS[i]) ? 1 : 0;
                }
                insert("TDA", flags);
                insert("TDHM", id, d.get("hospitalId").getAsInt(), d.get("fee").getAsInt());
                insert("T", id, d.get("rating").getAsDouble());
            }
        }
        return db;
    }

    private void insert(String table, Object... values) throws SQLException {
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < values.length; i++) {
            marks.append(",?");
        }
        try (PreparedStatement statement = db.prepareStatement("INSERT INTO " + table + " VALUES(" + marks + ")")) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            statement.execute();
        }
    }

    /**
     * sortCriteria is the app's WHERE fragment ("AND((S.specialityName='X' OR ...) AND C.city_name='Y' ...)"),
     * filter its ORDER BY tail (",TDHM.Fees desc,T.DocStar"); nearest first after those; rows
     * startIndex..endIndex.
     */
    private Object search(Backend.Call call) throws SQLException {
        String where = call.query.getOrDefault("sortCriteria", "");
        String order = call.query.getOrDefault("filter", "");
        double lat = number(call.query.get("lat")), lang = number(call.query.get("lang"));
        int start = Integer.parseInt(call.query.getOrDefault("startIndex", "0"));
        int end = Integer.parseInt(call.query.getOrDefault("endIndex", "9"));
        String sql = "SELECT D.drId, 0 AS k, " + DISTANCE + " AS dist FROM D JOIN S ON S.specialityId = D.specialityId"
                + " JOIN TDHM ON TDHM.drId = D.drId JOIN H ON H.hospitalId = TDHM.hospitalId JOIN C ON C.city_id = H.city_id"
                + " JOIN TDA ON TDA.drId = D.drId JOIN T ON T.drId = D.drId WHERE 1=1 " + where
                + " ORDER BY k" + order + ", dist, D.drId LIMIT ? OFFSET ?";
        JsonArray doctors = new JsonArray();
        try (PreparedStatement statement = db().prepareStatement(sql)) {
            statement.setDouble(1, lat);
            statement.setDouble(2, lang);
            statement.setDouble(3, lat);
            statement.setInt(4, Math.max(0, end - start + 1));
            statement.setInt(5, start);
            ResultSet rows = statement.executeQuery();
            while (rows.next()) {
                doctors.add(doctorJson(doctor(rows.getString(1))));
            }
        }
        return list("doctorList", doctors);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- Profile, enquiry, favourites ---------------------------------------------------------

    private Object profile(Backend.Call call) {
        String[] rest = call.rest("/doctors/profile/");
        JsonObject doctor = rest.length > 0 ? doctor(rest[0]) : null;
        if (doctor == null) {
            return Backend.status("fail");
        }
        JsonObject reply = Backend.status("success");
        reply.add("doctor", doctorJson(doctor));
        return reply;
    }

    private Object enquiry(Backend.Call call) {
        JsonObject body = call.json();
        if (doctor(body.get("drId").getAsString()) == null) {
            return Backend.status("fail");
        }
        enquiries.add(body);
        return Backend.status("success");
    }

    /** The doctors the user booked (latest first), then those the user enquired about. */
    private Object favourites(Backend.Call call) {
        String userId = call.rest("/doctors/favourites/")[0];
        Set<String> ids = new LinkedHashSet<>();
        for (int i = backend.appointments.size() - 1; i >= 0; i--) {
            JsonObject appointment = backend.appointments.get(i);
            if (appointment.get("userId").getAsString().equals(userId)) {
                ids.add(appointment.get("doctorId").getAsString());
            }
        }
        for (int i = enquiries.size() - 1; i >= 0; i--) {
            if (enquiries.get(i).get("userId").getAsString().equals(userId)) {
                ids.add(enquiries.get(i).get("drId").getAsString());
            }
        }
        JsonArray doctors = new JsonArray();
        for (String id : ids) {
            if (doctor(id) != null) {
                doctors.add(doctorJson(doctor(id)));
            }
        }
        return list("doctorList", doctors);
    }

    // ---- Dates and slots ----------------------------------------------------------------------

    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }

    private static Date parseDay(String text) {
        try {
            return text == null ? null : dayFormat().parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date today() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    /** A day after today on which the doctor works. */
    private static boolean bookableDay(JsonObject doctor, Date day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(day);
        return day.after(today())
                && Arrays.asList(doctor.get("days").getAsString().split(",")).contains(DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    private boolean taken(String doctorId, String day, String slotId) {
        for (JsonObject appointment : backend.appointments) {
            int status = appointment.get("appointmentStatus").getAsInt();
            if ((status == 1 || status == 4) && appointment.has("slotId") && appointment.get("doctorId").getAsString().equals(doctorId)
                    && appointment.get("appointmentDate").getAsString().equals(day) && appointment.get("slotId").getAsString().equals(slotId)) {
                return true;
            }
        }
        return false;
    }

    /** The doctor's free slots of a day, each {SlotId, SlotTime}. */
    private JsonArray freeSlots(JsonObject doctor, Date day) {
        JsonArray slots = new JsonArray();
        JsonArray times = doctor.getAsJsonArray("slots");
        for (int i = 0; i < times.size(); i++) {
            String slotId = String.valueOf(doctor.get("drId").getAsInt() * 100 + i + 1);
            if (!taken(doctor.get("drId").getAsString(), dayFormat().format(day), slotId)) {
                JsonObject slot = new JsonObject();
                slot.addProperty("SlotId", slotId);
                slot.addProperty("SlotTime", times.get(i).getAsString());
                slots.add(slot);
            }
        }
        return slots;
    }

    /** /{hospitalId}/{doctorId}: the next 30 days with a free slot, as "d/m/yyyy" with a 0-based month. */
    private Object dates(Backend.Call call) {
        String[] rest = call.rest("/doctors/dates/");
        JsonObject doctor = rest.length == 2 ? doctor(rest[1]) : null;
        StringBuilder days = new StringBuilder();
        if (doctor != null && doctor.get("hospitalId").getAsString().equals(rest[0])) {
            Calendar day = Calendar.getInstance();
            day.setTime(today());
            for (int i = 0; i < 30; i++) {
                day.add(Calendar.DAY_OF_MONTH, 1);
                if (bookableDay(doctor, day.getTime()) && freeSlots(doctor, day.getTime()).size() > 0) {
                    days.append(days.length() > 0 ? "," : "").append(day.get(Calendar.DAY_OF_MONTH)).append('/')
                            .append(day.get(Calendar.MONTH)).append('/').append(day.get(Calendar.YEAR));
                }
            }
        }
        JsonObject result = new JsonObject();
        if (days.length() == 0) {
            result.addProperty("ErrorMsg", doctor == null ? "No schedule was found for this doctor." : "The doctor has no free slots in the next 30 days.");
        } else {
            JsonObject dates = new JsonObject();
            dates.addProperty("ConsultationDate", days.toString());
            JsonArray array = new JsonArray();
            array.add(dates);
            result.add("AppointmentDates", array);
        }
        JsonObject reply = new JsonObject();
        reply.add("Result", result);
        return reply;
    }

    /** ?docId=&hosId=&date=dd/MM/yyyy: the free slots, or a status text to show. */
    private Object slots(Backend.Call call) {
        JsonObject doctor = doctor(call.query.get("docId"));
        Date day = parseDay(call.query.get("date"));
        if (doctor == null || !doctor.get("hospitalId").getAsString().equals(call.query.get("hosId"))) {
            return Backend.status("No schedule was found for this doctor.");
        }
        if (day == null || !bookableDay(doctor, day)) {
            return Backend.status("The doctor is not available on this day.");
        }
        JsonObject result = new JsonObject();
        result.add("Slots", freeSlots(doctor, day));
        JsonObject reply = new JsonObject();
        reply.add("Result", result);
        return reply;
    }

    // ---- eDoc users and patients --------------------------------------------------------------

    private boolean knownUser(String userId) {
        return backend.users.byId.containsKey(UserApi.id(userId));
    }

    private Object edocUserExists(Backend.Call call) {
        String userId = call.rest("/edoc/user-exists/")[0];
        if (!knownUser(userId)) {
            return Backend.status("fail");
        }
        JsonObject reply = Backend.status("success");
        reply.addProperty("result", Integer.parseInt(edocUserIds.getOrDefault(Integer.parseInt(userId), "0")));
        return reply;
    }

    /** Gives the eDoc user (a new one for "0") and the eDoc patient of the given name. */
    private Object edocUserExchange(Backend.Call call) {
        JsonObject body = call.json();
        String edocUserId = body.get("edocUserId").getAsString();
        if (edocUserId.equals("0")) {
            edocUserId = String.valueOf(nextEdocId++);
            edocIds.add(edocUserId);
        } else if (!edocIds.contains(edocUserId)) {
            return Backend.status("fail");
        }
        String key = edocUserId + "|" + body.get("patientFName").getAsString() + "|" + body.get("patientLName").getAsString();
        if (!patients.containsKey(key)) {
            patients.put(key, String.valueOf(nextEdocId++));
        }
        JsonObject reply = Backend.status("success");
        reply.addProperty("edocUserId", edocUserId);
        reply.addProperty("patientId", patients.get(key));
        return reply;
    }

    private Object storeEdocId(Backend.Call call) {
        JsonObject body = call.json();
        String userId = body.get("happUserId").getAsString();
        String edocUserId = body.get("edocUserId").getAsString();
        if (!knownUser(userId) || !edocIds.contains(edocUserId)) {
            return Backend.status("fail");
        }
        edocUserIds.put(Integer.parseInt(userId), edocUserId);
        return Backend.status("success");
    }

    // ---- Appointments -------------------------------------------------------------------------

    private JsonObject appointment(String appnId) {
        for (JsonObject appointment : backend.appointments) {
            if (appointment.get("appnId").getAsString().equals(appnId)) {
                return appointment;
            }
        }
        return null;
    }

    private static JsonObject bookingError(int code) {
        JsonObject reply = Backend.status("error");
        reply.addProperty("edocResponse", code);
        return reply;
    }

    /**
     * Books a free slot (bookStatus "newBook": a new appointment, status 1), or moves the
     * appointment happAppnId, cancelled for rescheduling, to it (bookStatus "reschedule": status 1).
     * A refusal is status "error" with the eDoc code: -1 date, -2 slot id, -3 slot time, -4 patient,
     * -5 speciality, -6 doctor, -7 hospital, -8 appointment, -9 slot taken, -10 city.
     */
    private Object book(Backend.Call call) {
        JsonObject body = call.json();
        JsonObject doctor = doctor(body.get("doctorId").getAsString());
        if (doctor == null) {
            return bookingError(-6);
        }
        if (doctor.get("isEdocDr").getAsInt() != 1) {
            return Backend.status("service not available");
        }
        JsonObject hospital = hospitalOf(doctor);
        String edocUserId = body.get("edocUserId").getAsString();
        if (!doctor.get("hospitalId").getAsString().equals(body.get("hospitalId").getAsString())) {
            return bookingError(-7);
        }
        if (!doctor.get("specialityID").getAsString().equals(body.get("specialityId").getAsString())) {
            return bookingError(-5);
        }
        if (!hospital.get("cityId").getAsString().equals(body.get("cityId").getAsString())) {
            return bookingError(-10);
        }
        String patientId = body.get("patientId").getAsString();
        if (patients.entrySet().stream().noneMatch(p -> p.getKey().startsWith(edocUserId + "|") && p.getValue().equals(patientId))) {
            return bookingError(-4);
        }
        Date day = parseDay(body.get("appnDate").getAsString());
        if (day == null || !bookableDay(doctor, day)) {
            return bookingError(-1);
        }
        String slotId = body.get("appnSlotId").getAsString();
        int index = -1;
        JsonArray times = doctor.getAsJsonArray("slots");
        for (int i = 0; i < times.size(); i++) {
            if (String.valueOf(doctor.get("drId").getAsInt() * 100 + i + 1).equals(slotId)) {
                index = i;
            }
        }
        if (index < 0) {
            return bookingError(-2);
        }
        if (!times.get(index).getAsString().equals(body.get("appnTime").getAsString())) {
            return bookingError(-3);
        }
        String date = dayFormat().format(day);
        if (taken(doctor.get("drId").getAsString(), date, slotId)) {
            return bookingError(-9);
        }
        String userId = body.get("happUserId").getAsString();
        JsonObject appointment;
        if ("reschedule".equals(body.get("bookStatus").getAsString())) {
            appointment = appointment(body.get("happAppnId").getAsString());
            if (appointment == null || !appointment.get("userId").getAsString().equals(userId)
                    || appointment.get("appointmentStatus").getAsInt() != 4 || appointment.has("slotId")) {
                return bookingError(-8);
            }
        } else {
            int next = 1;
            for (JsonObject other : backend.appointments) {
                next = Math.max(next, other.get("appnId").getAsInt() + 1);
            }
            appointment = doctorJson(doctor);
            appointment.addProperty("appnId", String.valueOf(next));
            appointment.addProperty("doctorId", doctor.get("drId").getAsString());
            appointment.addProperty("doctorName", doctor.get("firstName").getAsString() + " " + doctor.get("lastName").getAsString());
            appointment.addProperty("hospitalName", hospital.get("name").getAsString());
            appointment.addProperty("hospitalAddr", hospital.get("address").getAsString());
            appointment.addProperty("userId", Integer.parseInt(userId));
            appointment.addProperty("rated", false);
            backend.appointments.add(appointment);
        }
        appointment.addProperty("appointmentStatus", 1);
        appointment.addProperty("appointmentEDocID", String.valueOf(nextEdocAppnId++));
        appointment.addProperty("edocUserId", edocUserId);
        appointment.addProperty("patientName", body.get("patientName").getAsString());
        appointment.addProperty("appointmentDate", date);
        appointment.addProperty("appointmentTime", times.get(index).getAsString());
        appointment.addProperty("slotId", slotId);
        JsonObject reply = Backend.status("success");
        reply.addProperty("edocAppnId", appointment.get("appointmentEDocID").getAsInt());
        reply.addProperty("happAppnId", appointment.get("appnId").getAsInt());
        return reply;
    }

    /** appnStatus "3" cancels, "4" cancels for rescheduling; either frees the slot. */
    private Object cancel(Backend.Call call) {
        JsonObject body = call.json();
        JsonObject appointment = appointment(body.get("appnId").getAsString());
        String status = body.get("appnStatus").getAsString();
        if (appointment == null || !appointment.has("slotId") || !(status.equals("3") || status.equals("4"))
                || !appointment.get("appointmentEDocID").getAsString().equals(body.get("edocAppointmentId").getAsString())
                || !appointment.get("edocUserId").getAsString().equals(body.get("edocUserId").getAsString())) {
            return Backend.status("false");
        }
        appointment.addProperty("appointmentStatus", Integer.parseInt(status));
        appointment.addProperty("comments", body.get("comments").getAsString());
        appointment.remove("slotId");
        JsonObject reply = new JsonObject();
        reply.addProperty("status", true);
        return reply;
    }

    /** The appointment's status: a booked one (1) whose day has gone is completed (2) from then on. */
    static int status(JsonObject appointment) {
        Date day = appointment.has("appointmentDate") ? parseDay(appointment.get("appointmentDate").getAsString()) : null;
        if (appointment.get("appointmentStatus").getAsInt() == 1 && day != null && day.before(today())) {
            appointment.addProperty("appointmentStatus", 2);
        }
        return appointment.get("appointmentStatus").getAsInt();
    }

    /** The user's appointments, latest day first; a pending one whose day has gone is completed. */
    private Object userAppointments(Backend.Call call) {
        String userId = call.rest("/appointments/user/")[0];
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject appointment : backend.appointments) {
            if (appointment.get("userId").getAsString().equals(userId)) {
                status(appointment);
                mine.add(appointment);
            }
        }
        Collections.sort(mine, (a, b) -> parseDay(b.get("appointmentDate").getAsString())
                .compareTo(parseDay(a.get("appointmentDate").getAsString())));
        JsonArray appnList = new JsonArray();
        for (JsonObject appointment : mine) {
            appnList.add(appointment);
        }
        return list("appnList", appnList);
    }

    /** One small solid PNG for every image path (doctor photos, speciality icons). */
    private byte[] placeholderPng() throws Exception {
        if (placeholderPng == null) {
            BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    image.setRGB(x, y, 0x90A4AE);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            placeholderPng = out.toByteArray();
        }
        return placeholderPng;
    }
}
