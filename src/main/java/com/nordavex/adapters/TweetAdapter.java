/*
 * Binds tweets to rows showing the avatar, the display name with its @handle, the body text and
 * the tweet time. Name and body are set as SPANNABLE so that getText can be cast to Spannable and
 * coloured in place. The handle and every URL and user-mention range the tweet lists get the same
 * opaque colour 0xff9999bb. Each call sets the text again, which drops the spans left by the
 * previous tweet on a recycled row.
 */
package com.nordavex.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavex.R;
import com.nordavex.data.Tweet;
import com.nordavex.data.TweetUri;
import com.nordavex.data.TweetUserMentions;
import com.nordavex.images.ImageLoader;

import java.util.ArrayList;

public class TweetAdapter extends BaseAdapter {
    boolean type = false;
    protected Activity activity;
    protected ArrayList<Tweet> tweets;
    public ImageLoader imageLoader;
    private ImageView imageView;

    public TweetAdapter(Activity activity, ArrayList<Tweet> tweets) {
        this.activity = activity;
        this.tweets = tweets;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return tweets.size();
    }

    public Object getItem(int position) {
        return tweets.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.tweet_item, null);
        }
        imageView = (ImageView) vi.findViewById(R.id.imagenPerfil);
        Tweet tweet = tweets.get(position);
        // An empty image URL shows the loader's stub, so a reused row drops the last tweet's avatar.
        imageLoader.DisplayImage(tweet.getUser_profileImage(), activity, imageView);

        TextView nombre = (TextView) vi.findViewById(R.id.nombre);
        // The trailing space separates the two parts and fixes where the coloured span starts. For
        // example, user_name "abc" gives "abc " of length 4 and screenName "@xy" has length 3, so
        // the span covers offsets 4 to 7.
        String userName = tweet.getUser_name() + " ";
        String screenName = "@" + tweet.getUser_screen_name();
        nombre.setText(userName + screenName, TextView.BufferType.SPANNABLE);
        Spannable sName = (Spannable) nombre.getText();
        sName.setSpan(
                new ForegroundColorSpan(0xff9999bb), userName.length(),
                userName.length() + screenName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView texto = (TextView) vi.findViewById(R.id.texto);
        texto.setText(tweet.getText(), TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) texto.getText();
        ArrayList<TweetUri> uris = tweet.getUris();
        // begin and end are offsets into the tweet text and must lie within it, or setSpan throws
        // IndexOutOfBoundsException. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // uncoloured.
        for (int i = 0; i < uris.size(); i++) {
            TweetUri uri = uris.get(i);

            s.setSpan(new ForegroundColorSpan(0xff9999bb),
                    uri.getBegin(),
                    uri.getEnd(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Mentions follow the same colour and offset rule, so a mention that overlaps a URL range
        // just layers an identical colour.
        ArrayList<TweetUserMentions> mentions = tweet.getUser_mentions();
        for (int i = 0; i < mentions.size(); i++) {
            TweetUserMentions mention = mentions.get(i);
            s.setSpan(new ForegroundColorSpan(0xff9999bb),
                    mention.getBegin(),
                    mention.getEnd(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView tiempo = (TextView) vi.findViewById(R.id.tiempo);
        tiempo.setText(tweet.getTweeted_at());
        return vi;
    }
}
