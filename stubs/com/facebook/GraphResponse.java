// Stand-in for the Facebook SDK's GraphResponse (Graph API that can't be had here): the answer of a
// GraphRequest, and the request for the page after it.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphResponse {
    private final GraphRequest request;
    private final JSONObject graphObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.graphObject = graphObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** The same request from the answer's "after" cursor, or null when the answer has no next page. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = graphObject == null ? null : graphObject.optJSONObject("paging");
        if (paging == null || !paging.has("next")) {
            return null;
        }
        GraphRequest next = GraphRequest.newGraphPathRequest(request.getAccessToken(), request.getGraphPath(), null);
        Bundle parameters = new Bundle(request.getParameters());
        parameters.putString("after", paging.optJSONObject("cursors").optString("after"));
        next.setParameters(parameters);
        return next;
    }

    public enum PagingDirection {
        NEXT
    }
}
