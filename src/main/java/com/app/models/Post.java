/*
 * Holds one post's fields exactly as passed to the constructor. It is Serializable so that a list
 * of posts can travel as an intent extra to Fullsmsview, which reads only the title and content.
 */
package com.app.models;

import java.io.Serializable;

public class Post implements Serializable {

    int id;
    String type, slug, url, status, title, title_plain, content, excerpt, date;

    public Post(int id, String type, String slug, String url, String status, String title, String title_plain, String content, String excerpt, String date) {
        this.id = id;
        this.type = type;
        this.slug = slug;
        this.url = url;
        this.status = status;
        this.title = title;
        this.title_plain = title_plain;
        this.content = content;
        this.excerpt = excerpt;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
