/*
 * Part of the stand-in backend (see HomiServer): the server's fixed table of mood types, sent as
 * moodInfoList in the socket login result. Ids 1..9 in the order of the app's mood faces
 * (ChooseMoodActivity: happy, anger, sad, gloomy, rejoice, bored, intertwined, wronged,
 * indifferent; assets mood_icon_<id>.png). category: 1 "come on", 2 "comfort", 3 "experience".
 * Icons are plain solid placeholders, one colour per mood, served at the URLs the table gives;
 * their file name is the icon edition (a time in ms) that MoodConfigInfoDao compares.
 */
package homi.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.json.JSONArray;

public final class MoodCatalog {

    /** Older than 1380417883535, so the app takes ids below 10 from its own assets. */
    private static final long ICON_EDITION = 1380000000000L;

    /** id, name, describes, prompt, category, colour. */
    private static final Object[][] MOODS = {
        {1, "开心", "心情不错，阳光明媚", "什么事让你这么开心？", 3, 0xF5C518},
        {2, "愤怒", "气到不行，想发火", "是什么让你这么生气？", 2, 0xD93025},
        {3, "难过", "心里难受，想哭一场", "说说让你难过的事吧", 2, 0x3B6FD4},
        {4, "郁闷", "闷闷不乐，提不起劲", "有什么郁闷的，说出来吧", 1, 0x7A7F87},
        {5, "窃喜", "偷偷乐，心里美滋滋", "有什么偷着乐的事？", 3, 0xF08A24},
        {6, "无聊", "闲得发慌，没事可做", "无聊的时候在想什么？", 1, 0xB59B6D},
        {7, "纠结", "左右为难，拿不定主意", "在为什么事纠结？", 1, 0x8E44AD},
        {8, "委屈", "受了委屈，心里憋屈", "谁让你受委屈了？", 2, 0x1A9E8F},
        {9, "无感", "平平淡淡，没什么感觉", "今天过得怎么样？", 3, 0xC8CCD0},
    };

    private MoodCatalog() {
    }

    /** The table as mood-configuration objects, in id order. */
    public static JSONArray list() {
        JSONArray array = new JSONArray();
        for (Object[] mood : MOODS) {
            array.put(HomiServer.json("id", String.valueOf(mood[0]), "name", mood[1], "describes", mood[2],
                    "prompt", mood[3], "category", mood[4],
                    "largeIcon", HomiServer.fileUrl(iconPath(mood, "large")),
                    "smallIcon", HomiServer.fileUrl(iconPath(mood, "small"))));
        }
        return array;
    }

    /** The category of a mood type (1 come on, 2 comfort, 3 experience), 0 for an unknown id. */
    public static int category(int moodId) {
        for (Object[] mood : MOODS) {
            if ((Integer) mood[0] == moodId) {
                return (Integer) mood[4];
            }
        }
        return 0;
    }

    static void publishIcons() {
        for (Object[] mood : MOODS) {
            HomiServer.saveFile(iconPath(mood, "large"), solidPng(96, (Integer) mood[5]));
            HomiServer.saveFile(iconPath(mood, "small"), solidPng(48, (Integer) mood[5]));
        }
    }

    private static String iconPath(Object[] mood, String size) {
        return "mood/" + mood[0] + "/" + size + "/" + ICON_EDITION + ".png";
    }

    static byte[] solidPng(int size, int rgb) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
