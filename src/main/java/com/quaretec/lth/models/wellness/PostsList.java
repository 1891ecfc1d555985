package com.quaretec.lth.models.wellness;

import java.util.List;

/**
 * The reply of the wellness calls (Gson): status, the posts of a list, or the one post asked for.
 */
public class PostsList {

    private String status;
    private List<PostDatObj> posts;
    private PostDatObj post;

    public String getStatus() {
        return status;
    }

    public List<PostDatObj> getPosts() {
        return posts;
    }

    public PostDatObj getPost() {
        return post;
    }
}
