package f6;

import com.google.gson.Gson;

/** The JSON parser, handing on to Gson. */
public class d_2 {
    private final Gson gson = new Gson();

    public <T> T h(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
