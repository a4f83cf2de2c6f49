package com.Renrivo.android.slitte;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of one photo album, started with the album under "INTENT_EXTRA_ALBUM_DATA".
 */
public class PhotoAlbumImagesActivity extends AppCompatActivity {
}
