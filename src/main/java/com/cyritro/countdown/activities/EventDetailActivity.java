package com.cyritro.countdown.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.cyritro.countdown.R;
import com.cyritro.countdown.adapter.CountdownPagerAdapter;
import com.cyritro.countdown.data.Countdown;
import com.cyritro.countdown.data.CountdownContract;
import com.cyritro.countdown.theme.Theme;

import app.ui.VisibilityHelper;

/**
 * Shows one countdown, opened with the long extra event_id by the list, a widget launch and
 * CountdownNotification: its title and theme, and pages of CountdownPagerAdapter.
 */
public class EventDetailActivity extends AppCompatActivity {

    private Countdown countdown;
    private CountdownPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        long eventId = getIntent().getLongExtra("event_id", -1L);
        Cursor cursor = getContentResolver().query(CountdownContract.EventContract.withId(eventId), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                countdown = new Countdown(cursor);
                setTitle(countdown.getTitle());
            }
            cursor.close();
        }
        // A deleted countdown leaves nothing to show.
        if (countdown == null) {
            finish();
            return;
        }

        Theme theme = countdown.getEventType();
        ImageView themeImage = findViewById(R.id.event_theme_image);
        if (theme.getPriority() == 131 && countdown.getCustomImageUri() != null) {
            themeImage.setImageURI(Uri.parse(countdown.getCustomImageUri()));
        } else {
            themeImage.setImageResource(theme.getImageResId());
        }
        ((TextView) findViewById(R.id.event_theme_name)).setText(theme.getNameResId());

        TextView completeLabel = findViewById(R.id.event_complete);
        ViewPager pager = findViewById(R.id.event_pager);
        pagerAdapter = new CountdownPagerAdapter(this, countdown,
                complete -> completeLabel.setVisibility(VisibilityHelper.toVisibility(complete)));
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        if (pagerAdapter != null)
            pagerAdapter.releaseTickSound();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_detail, menu);
        // Themes that are not listed have no share link.
        menu.findItem(R.id.action_share).setVisible(countdown.buildShareUri() != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Uri shareUri = countdown.buildShareUri();
            if (shareUri != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, shareUri.toString());
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
