// Replacement backend, the notices an operator makes, which have no place in this replacement: a system notice to every user (type 3) and the outcome of an abuse report (type 6); a test makes them as the operator would (see HomiServer).
package homi.server;

import org.json.JSONObject;

public final class NoticeApi {

    /** What each module of /report/prosecute.json names (1 user, 2 mood comment ... 7 mood; 0 unused). */
    private static final String[] MODULES = {"内容", "用户", "心情评论", "看法", "看法评论", "相片", "相片评论", "心情"};

    private NoticeApi() {
    }

    /** Sends every user a system notice; link and linkName may be null (no link). Returns its id. */
    public static int system(String title, String content, String link, String linkName) {
        synchronized (HomiServer.LOCK) {
            int id = (int) Store.nextId();
            for (User user : Store.users.values()) {
                HomiServer.notify(user.id, 3, HomiServer.json("id", id, "title", title, "content", content,
                        "link", link, "linkName", linkName));
            }
            return id;
        }
    }

    /** Staff decide a report kept by /report/prosecute.json: its reporter is told the outcome (category = module). */
    public static void decide(JSONObject report, boolean upheld) {
        synchronized (HomiServer.LOCK) {
            int module = report.optInt("module");
            String what = "您举报的" + MODULES[module];
            HomiServer.notify(report.optInt("reporter"), 6, HomiServer.json("category", module,
                    "content", upheld ? what + "经核实违规，已被处理，感谢您的举报。" : what + "经核实未发现违规。"));
        }
    }
}
