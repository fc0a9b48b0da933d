/*
 * Shows one post in full. It reads a serialized post list and a position from its intent, picks
 * that post, and renders the post's HTML title and content as styled text.
 */
package com.app.sms.smsapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.app.models.Post;

import java.util.ArrayList;

public class Fullsmsview extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullsmsview);
        ArrayList<Post> posts = (ArrayList<Post>) getIntent().getSerializableExtra("messagelist");
        // If the intent has no position, the first post is shown.
        Post post = posts.get(getIntent().getIntExtra("position", 0));
        ((TextView) findViewById(R.id.title)).setText(Html.fromHtml(post.getTitle()));
        ((TextView) findViewById(R.id.content)).setText(Html.fromHtml(post.getContent()));
    }
}
