package cn.com.torreren.testing;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import com.google.gson.JsonParser;

/**
 * The back office of the stand-in server: sends a member a message (POST /push), as the push
 * service's messages start. Tests make their own messages so that they do not depend on, or use up,
 * the seed's.
 */
public final class BackOffice {
    private BackOffice() {
    }

    /** Stores a new unread message for the member; returns its id. */
    public static String send(String phone, String subject, String detail, String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + StandInServer.host() + "/push").openConnection();
            connection.setDoOutput(true);
            String form = "phoneNumber=" + URLEncoder.encode(phone, "UTF-8") + "&subject=" + URLEncoder.encode(subject, "UTF-8")
                    + "&detail=" + URLEncoder.encode(detail, "UTF-8") + "&hyperLink=" + URLEncoder.encode(link, "UTF-8");
            OutputStream body = connection.getOutputStream();
            body.write(form.getBytes("UTF-8"));
            body.close();
            Scanner answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JsonParser().parse(answer.next()).getAsJsonObject().get("object").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
