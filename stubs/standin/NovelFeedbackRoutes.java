package standin;

import org.json.JSONObject;

/**
 * The backend stand-in's route for the reader's suggestions in the app's NovelApi
 * (NovelApi.submitSuggestion): POST feedback/suggest keeps the text with the account; an empty
 * text is refused.
 */
final class NovelFeedbackRoutes {

    private NovelFeedbackRoutes() {
    }

    static void register(Api api) {
        api.user("POST", "feedback/suggest", call -> {
            String content = call.required("content");
            call.user().list("feedback").put(new JSONObject().put("content", content)
                    .put("time", System.currentTimeMillis() / 1000));
            return new JSONObject();
        });
    }
}
