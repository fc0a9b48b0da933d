/*
 * Wraps a list of posts, which the adapter passes on through getPosts().
 */
package com.app.models;

import java.util.ArrayList;

public class fullsmsgetset {

    ArrayList<Post> posts;

    public fullsmsgetset(ArrayList<Post> posts) {
        this.posts = posts;
    }

    public ArrayList<Post> getPosts() {
        return posts;
    }
}
