// Stands in for the app's server logic: the endpoints the app calls, with users, folders, memories,
// connections, invitations, blocks and bought plans kept in memory and uploads in a temp folder.
package com.brilaro.stub;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class StubApi {
    static final long GB = 1073741824L;

    static class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    static class Plan {
        final int id;
        final String name, price, description;
        final long size;
        final boolean enabled;

        Plan(int id, String name, String price, long size, boolean enabled, String description) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.size = size;
            this.enabled = enabled;
            this.description = description;
        }
    }

    static class User {
        int id;
        String fullName, email, password, photo = "", authToken, deviceToken = "";
        Plan plan = PLANS.get(0);
        long planExpires;
    }

    static class Folder {
        int id, userId;
        String type, name;
    }

    static class Memory {
        int id, userId, folderId;
        String type, title, description, file;
        long size;
    }

    static class Invitation {
        int fromUserId;
        String toEmail;
    }

    static class Connection {
        int id, a, b, blockedBy;
    }

    static class Bought {
        int userId;
        Plan plan;
        long expires;
    }

    static final List<Plan> PLANS = Arrays.asList(
            new Plan(1, "Free", "$0", GB, false, "1 GB to start with"),
            new Plan(2, "Silver", "$4.99", 10 * GB, true, "10 GB for one year"),
            new Plan(3, "Gold", "$19.99", 100 * GB, true, "100 GB for one year"));

    volatile boolean billingPaid;
    private final File dir;
    private final String filesUrl;
    private final List<User> users = new ArrayList<>();
    private final List<Folder> folders = new ArrayList<>();
    private final List<Memory> memories = new ArrayList<>();
    private final List<Invitation> invitations = new ArrayList<>();
    private final List<Connection> connections = new ArrayList<>();
    private final List<Bought> bought = new ArrayList<>();
    private int seq;

    StubApi(File dir, String filesUrl) {
        this.dir = dir;
        this.filesUrl = filesUrl;
    }

    /** Reply of one endpoint, or null for a name the app never calls. */
    synchronized Map<String, Object> handle(String name, Map<String, String> p, Map<String, Upload> files) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("statusCode", "0");
        r.put("message", "");
        User u = null;
        for (User x : users) {
            if (String.valueOf(x.id).equals(p.get("userId")) && x.authToken.equals(p.get("authToken"))) u = x;
        }
        switch (name) {
            case "register":
                r.put("userId", 0);
                r.put("authToken", "");
                return register(r, p);
            case "getCmsPage":
                r.put("data", "");
                return cmsPage(r, p.get("cmsPageCode"));
            case "subscriptionPlan":
                List<Object> plans = new ArrayList<>();
                for (Plan plan : PLANS) {
                    plans.add(map("planId", plan.id, "planName", plan.name, "planPrice", plan.price,
                            "is_enable", String.valueOf(plan.enabled)));
                }
                r.put("listOfPlan", plans);
                return ok(r, "Subscription plans");
            case "getFolderListByType":
            case "getFolderContactListByType":
                r.put("folderList", new ArrayList<>());
                r.put("reamingSize", usage(u));
                break;
            case "listMemoriesbyfiltertype":
            case "listMemoriesbycontect":
                r.put("totalCount", 0);
                r.put("memoryList", new ArrayList<>());
                r.put("reamingSize", usage(u));
                break;
            case "addFolderName":
            case "editFolderName":
                r.put("folderId", 0);
                break;
            case "myInvitations":
                r.put("invitationList", new ArrayList<>());
                break;
            case "myConnections":
                r.put("connectionList", new ArrayList<>());
                break;
            case "myBlockedConnections":
                r.put("blockUSer", new ArrayList<>());
                break;
            case "sendInvitations":
                r.put("sendInvitaionList", new ArrayList<>());
                break;
            case "subscriptionPlanHistory":
                r.put("data", new ArrayList<>());
                break;
            case "viewProfile":
            case "editProfile":
            case "changePassword":
            case "updateDeviceToken":
            case "removeMemoryByFolder":
            case "uploadMemory":
            case "editMemory":
            case "removeMemory":
            case "Invitebyemail":
            case "acceptDeclineConnectionRequest":
            case "removeConnections":
            case "blockUnblockConnections":
            case "buysubscriptionPlan":
                break;
            default:
                return null;
        }
        if (u == null) return fail(r, "Your session is not valid, please sign up again.");
        switch (name) {
            case "viewProfile":
                r.put("fullName", u.fullName);
                r.put("email", u.email);
                r.put("userImage", u.photo);
                return ok(r, "Profile");
            case "editProfile":
                return editProfile(r, u, p, files.get("image"));
            case "changePassword":
                if (!u.password.equals(p.get("currentPassowrd"))) return fail(r, "The current password is wrong.");
                if (empty(p.get("newPassword"))) return fail(r, "Please enter a new password.");
                u.password = p.get("newPassword");
                return ok(r, "Your password has been changed.");
            case "updateDeviceToken":
                u.deviceToken = str(p, "deviceToken");
                return ok(r, "Device token updated.");
            case "getFolderListByType":
                return folderList(r, u, u, p.get("memoryType"));
            case "getFolderContactListByType": {
                Connection c = connection(u, num(p.get("memoryConnecationId")));
                return c == null ? fail(r, "This connection is not available.") : folderList(r, u, user(other(c, u)), p.get("memoryType"));
            }
            case "addFolderName":
                return addFolder(r, u, p.get("memoryType"), p.get("folderName"));
            case "editFolderName": {
                Folder f = folder(u.id, num(p.get("folderId")));
                if (f == null) return fail(r, "Folder not found.");
                if (empty(p.get("folderName"))) return fail(r, "Please enter a folder name.");
                f.name = p.get("folderName").trim();
                r.put("folderId", f.id);
                return ok(r, "Folder renamed.");
            }
            case "removeMemoryByFolder": {
                Folder f = folder(u.id, num(p.get("folderId")));
                if (f == null) return fail(r, "Folder not found.");
                for (Memory m : new ArrayList<>(memories)) {
                    if (m.folderId == f.id) delete(m);
                }
                folders.remove(f);
                return ok(r, "Folder and its memories removed.");
            }
            case "listMemoriesbyfiltertype":
                return memoryList(r, u, u, p, "Yes");
            case "listMemoriesbycontect": {
                Connection c = connection(u, num(p.get("memoryConnecationId")));
                return c == null ? fail(r, "This connection is not available.") : memoryList(r, u, user(other(c, u)), p, "No");
            }
            case "uploadMemory":
                return upload(r, u, p, files);
            case "editMemory": {
                Memory m = memory(u.id, num(p.get("memoryId")));
                if (m == null) return fail(r, "Memory not found.");
                Folder f = folder(u.id, num(p.get("folderId")));
                if (f == null) return fail(r, "Folder not found.");
                m.title = str(p, "memoryTitle");
                m.description = str(p, "memoryDescription");
                m.folderId = f.id;
                return ok(r, "Memory updated.");
            }
            case "removeMemory": {
                Memory m = memory(u.id, num(p.get("memoryId")));
                if (m == null) return fail(r, "Memory not found.");
                delete(m);
                return ok(r, "Memory removed.");
            }
            case "Invitebyemail":
                return invite(r, u, p.get("email"));
            case "myInvitations": {
                List<Object> list = new ArrayList<>();
                for (Invitation i : invitations) {
                    User from = user(i.fromUserId);
                    if (i.toEmail.equalsIgnoreCase(u.email)) {
                        list.add(map("fromUserId", from.id, "toUserId", u.id, "fullName", from.fullName));
                    }
                }
                r.put("invitationList", list);
                return list.isEmpty() ? fail(r, "You have no invitations.") : ok(r, "Invitations");
            }
            case "sendInvitations": {
                List<Object> list = new ArrayList<>();
                for (Invitation i : invitations) {
                    User to = userByEmail(i.toEmail);
                    if (i.fromUserId == u.id) {
                        list.add(map("fullName", to == null ? i.toEmail : to.fullName));
                    }
                }
                r.put("sendInvitaionList", list);
                return list.isEmpty() ? fail(r, "You have no pending invitations.") : ok(r, "Sent invitations");
            }
            case "acceptDeclineConnectionRequest":
                return acceptDecline(r, u, p);
            case "myConnections":
            case "myBlockedConnections": {
                boolean blocked = name.equals("myBlockedConnections");
                List<Object> list = new ArrayList<>();
                for (Connection c : connections) {
                    User o = user(other(c, u));
                    if ((c.a == u.id || c.b == u.id) && (blocked ? c.blockedBy == u.id : c.blockedBy == 0)) {
                        list.add(map("memoryConnecationId", c.id, "fromUserId", u.id, "toUserId", o.id,
                                "fullName", o.fullName, "userImage", o.photo));
                    }
                }
                r.put(blocked ? "blockUSer" : "connectionList", list);
                if (list.isEmpty()) return fail(r, blocked ? "You have not blocked anyone." : "You have no connections yet.");
                return ok(r, blocked ? "Blocked connections" : "Connections");
            }
            case "removeConnections":
            case "blockUnblockConnections": {
                Connection c = null;
                int from = num(p.get("fromUserId")), to = num(p.get("toUserId"));
                for (Connection x : connections) {
                    if (pair(x, from, to) && (from == u.id || to == u.id)) c = x;
                }
                if (c == null) return fail(r, "Connection not found.");
                if (name.equals("removeConnections")) {
                    connections.remove(c);
                    return ok(r, "Connection removed.");
                }
                if ("Yes".equalsIgnoreCase(p.get("isBlocked")) && c.blockedBy == 0) {
                    c.blockedBy = u.id;
                    return ok(r, "Connection blocked.");
                }
                if ("No".equalsIgnoreCase(p.get("isBlocked")) && c.blockedBy == u.id) {
                    c.blockedBy = 0;
                    return ok(r, "Connection unblocked.");
                }
                return fail(r, "This connection can not be changed.");
            }
            case "buysubscriptionPlan":
                return buy(r, u, num(p.get("planId")));
            case "subscriptionPlanHistory": {
                List<Object> list = new ArrayList<>();
                for (Bought b : bought) {
                    if (b.userId == u.id) {
                        list.add(map("planName", b.plan.name, "planDescription", b.plan.description, "planPrice", b.plan.price,
                                "planSize", size(b.plan.size), "expireDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(b.expires))));
                    }
                }
                r.put("data", list);
                return list.isEmpty() ? fail(r, "You have not bought a plan yet.") : ok(r, "Payment history");
            }
        }
        return null;
    }

    private Map<String, Object> register(Map<String, Object> r, Map<String, String> p) {
        if (empty(p.get("fullName")) || empty(p.get("email")) || empty(p.get("password"))) {
            return fail(r, "Please enter your name, e-mail and password.");
        }
        if (userByEmail(p.get("email").trim()) != null) return fail(r, "This e-mail is already registered.");
        User u = new User();
        u.id = users.size() + 1;
        u.fullName = p.get("fullName").trim();
        u.email = p.get("email").trim();
        u.password = p.get("password");
        u.deviceToken = str(p, "deviceToken");
        u.authToken = UUID.randomUUID().toString().replace("-", "");
        users.add(u);
        r.put("userId", u.id);
        r.put("authToken", u.authToken);
        return ok(r, "Welcome " + u.fullName + ", your account is ready.");
    }

    private Map<String, Object> cmsPage(Map<String, Object> r, String code) {
        if ("terms".equals(code)) {
            r.put("data", "<html><body><h2>Terms of Service</h2><p>Keep only memories you have the right to keep and share."
                    + " Your files stay yours; remove them at any time.</p></body></html>");
            return ok(r, "Terms of Service");
        }
        if ("privacy_policy".equals(code)) {
            r.put("data", "<html><body><h2>Privacy Policy</h2><p>Your memories are shown only to you and to the connections"
                    + " you accept. We never sell your data.</p></body></html>");
            return ok(r, "Privacy Policy");
        }
        return fail(r, "Page not found.");
    }

    private Map<String, Object> editProfile(Map<String, Object> r, User u, Map<String, String> p, Upload image) {
        if (empty(p.get("fullName")) || empty(p.get("email"))) return fail(r, "Please enter your name and e-mail.");
        User other = userByEmail(p.get("email").trim());
        if (other != null && other != u) return fail(r, "This e-mail is already registered.");
        u.fullName = p.get("fullName").trim();
        u.email = p.get("email").trim();
        if (image != null && image.data.length > 0) u.photo = store("u" + u.id + "_" + image.fileName, image.data);
        return ok(r, "Your profile has been updated.");
    }

    private Map<String, Object> folderList(Map<String, Object> r, User u, User owner, String type) {
        List<Object> list = new ArrayList<>();
        for (Folder f : folders) {
            if (f.userId == owner.id && ("all".equals(type) || f.type.equals(type))) {
                list.add(map("fId", f.id, "folderName", f.name, "memoryType", f.type, "isExpire", String.valueOf(expired(owner))));
            }
        }
        r.put("folderList", list);
        return list.isEmpty() ? fail(r, "No folders yet.") : ok(r, "Folders");
    }

    private Map<String, Object> addFolder(Map<String, Object> r, User u, String type, String name) {
        if (!Arrays.asList("video", "image", "document").contains(type)) return fail(r, "Please select a media type first.");
        if (empty(name)) return fail(r, "Please enter a folder name.");
        for (Folder f : folders) {
            if (f.userId == u.id && f.type.equals(type) && f.name.equalsIgnoreCase(name.trim())) {
                return fail(r, "A folder with this name already exists.");
            }
        }
        Folder f = new Folder();
        f.id = ++seq;
        f.userId = u.id;
        f.type = type;
        f.name = name.trim();
        folders.add(f);
        r.put("folderId", f.id);
        return ok(r, "Folder created.");
    }

    private Map<String, Object> memoryList(Map<String, Object> r, User u, User owner, Map<String, String> p, String canDelete) {
        int folderId = num(p.get("folderId"));
        if (folderId != 0 && folder(owner.id, folderId) == null) return fail(r, "Folder not found.");
        String type = p.get("filtertype");
        List<Memory> all = new ArrayList<>();
        for (Memory m : memories) {
            if (m.userId == owner.id && (folderId == 0 || m.folderId == folderId)
                    && (empty(type) || "all".equals(type) || "null".equals(type) || m.type.equals(type))) all.add(0, m);
        }
        int perPage = num(p.get("perPage")) > 0 ? num(p.get("perPage")) : 10;
        int from = (Math.max(num(p.get("pageNumber")), 1) - 1) * perPage;
        List<Object> list = new ArrayList<>();
        for (Memory m : all.subList(Math.min(from, all.size()), Math.min(from + perPage, all.size()))) {
            list.add(map("id", m.id, "memoryTitle", m.title, "memoryDescription", m.description,
                    "memoryType", m.type, "fileName", filesUrl + m.file, "thumbImage", filesUrl + m.file, "canDelete", canDelete));
        }
        r.put("totalCount", all.size());
        r.put("memoryList", list);
        return all.isEmpty() ? fail(r, "No memories yet.") : ok(r, "Memories");
    }

    private Map<String, Object> upload(Map<String, Object> r, User u, Map<String, String> p, Map<String, Upload> files) {
        Folder f = folder(u.id, num(p.get("folderId")));
        if (f == null) return fail(r, "Folder not found.");
        List<Upload> list = new ArrayList<>();
        long total = 0;
        for (Map.Entry<String, Upload> e : files.entrySet()) {
            if (e.getKey().startsWith("file[")) {
                list.add(e.getValue());
                total += e.getValue().data.length;
            }
        }
        if (list.isEmpty()) return fail(r, "Please choose a file to upload.");
        if (expired(u)) return fail(r, "Your plan has expired, please buy a plan.");
        if (used(u) + total > u.plan.size) return fail(r, "There is not enough free space for this upload.");
        String type = empty(p.get("memoryType")) ? f.type : p.get("memoryType");
        for (Upload up : list) {
            Memory m = new Memory();
            m.id = ++seq;
            m.userId = u.id;
            m.folderId = f.id;
            m.type = type;
            m.title = empty(p.get("memoryTitle")) ? up.fileName : p.get("memoryTitle");
            m.description = str(p, "memoryDescription");
            m.size = up.data.length;
            m.file = store(m.id + "_" + up.fileName, up.data).substring(filesUrl.length());
            memories.add(m);
        }
        return ok(r, list.size() == 1 ? "Your memory has been uploaded." : list.size() + " memories have been uploaded.");
    }

    private Map<String, Object> invite(Map<String, Object> r, User u, String json) {
        String[] emails;
        try {
            emails = new Gson().fromJson(json, String[].class);
        } catch (RuntimeException e) {
            emails = null;
        }
        if (emails == null || emails.length == 0) return fail(r, "Please enter an e-mail.");
        int sent = 0;
        next:
        for (String email : emails) {
            email = email.trim();
            User to = userByEmail(email);
            if (!email.contains("@") || email.equalsIgnoreCase(u.email)) continue;
            for (Invitation i : invitations) {
                if (i.fromUserId == u.id && i.toEmail.equalsIgnoreCase(email)) continue next;
                if (to != null && i.fromUserId == to.id && i.toEmail.equalsIgnoreCase(u.email)) continue next;
            }
            for (Connection c : connections) {
                if (to != null && pair(c, u.id, to.id)) continue next;
            }
            Invitation i = new Invitation();
            i.fromUserId = u.id;
            i.toEmail = email;
            invitations.add(i);
            sent++;
        }
        return sent == 0 ? fail(r, "These e-mails are already invited or connected.") : ok(r, "Your invitation has been sent.");
    }

    private Map<String, Object> acceptDecline(Map<String, Object> r, User u, Map<String, String> p) {
        Invitation found = null;
        for (Invitation i : invitations) {
            if (i.fromUserId == num(p.get("fromUserId")) && i.toEmail.equalsIgnoreCase(u.email)) found = i;
        }
        if (found == null || num(p.get("toUserId")) != u.id) return fail(r, "Invitation not found.");
        if ("Accept".equalsIgnoreCase(p.get("status"))) {
            invitations.remove(found);
            Connection c = new Connection();
            c.id = ++seq;
            c.a = found.fromUserId;
            c.b = u.id;
            connections.add(c);
            return ok(r, "You are now connected.");
        }
        if ("Deny".equalsIgnoreCase(p.get("status"))) {
            invitations.remove(found);
            return ok(r, "Invitation declined.");
        }
        return fail(r, "Unknown status.");
    }

    private Map<String, Object> buy(Map<String, Object> r, User u, int planId) {
        Plan plan = null;
        for (Plan x : PLANS) {
            if (x.id == planId && x.enabled) plan = x;
        }
        if (plan == null) return fail(r, "This plan can not be bought.");
        if (!billingPaid) return fail(r, "The payment was not completed, your plan is unchanged.");
        Bought b = new Bought();
        b.userId = u.id;
        b.plan = plan;
        b.expires = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
        bought.add(b);
        u.plan = plan;
        u.planExpires = b.expires;
        return ok(r, "You are now on the " + plan.name + " plan.");
    }

    private String store(String name, byte[] data) {
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        File f = new File(dir, name);
        try {
            Files.write(f.toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        f.deleteOnExit();
        return filesUrl + name;
    }

    private void delete(Memory m) {
        memories.remove(m);
        new File(dir, m.file).delete();
    }

    private Map<String, Object> usage(User u) {
        return map("totalSize", u == null ? 0 : u.plan.size, "currentUsage", u == null ? 0 : used(u));
    }

    private long used(User u) {
        long used = 0;
        for (Memory m : memories) {
            if (m.userId == u.id) used += m.size;
        }
        return used;
    }

    private static boolean expired(User u) {
        return u.planExpires > 0 && u.planExpires < System.currentTimeMillis();
    }

    private User user(int id) {
        return id >= 1 && id <= users.size() ? users.get(id - 1) : null;
    }

    private User userByEmail(String email) {
        for (User u : users) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private Folder folder(int userId, int id) {
        for (Folder f : folders) {
            if (f.userId == userId && f.id == id) return f;
        }
        return null;
    }

    private Memory memory(int userId, int id) {
        for (Memory m : memories) {
            if (m.userId == userId && m.id == id) return m;
        }
        return null;
    }

    /** The user's connection with this id, if nobody blocked it. */
    private Connection connection(User u, int id) {
        for (Connection c : connections) {
            if (c.id == id && (c.a == u.id || c.b == u.id) && c.blockedBy == 0) return c;
        }
        return null;
    }

    private static boolean pair(Connection c, int x, int y) {
        return (c.a == x && c.b == y) || (c.a == y && c.b == x);
    }

    private static int other(Connection c, User u) {
        return c.a == u.id ? c.b : c.a;
    }

    private static String size(long bytes) {
        return bytes / GB + " GB";
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Map<String, Object> r, String message) {
        r.put("statusCode", "1");
        r.put("message", message);
        return r;
    }

    private static Map<String, Object> fail(Map<String, Object> r, String message) {
        r.put("statusCode", "0");
        r.put("message", message);
        return r;
    }
}
