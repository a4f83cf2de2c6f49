/*
 * Handles the answer to an OkHttp request for a chayns site's address and then loads the site into
 * the activity's web view, reading and updating the activity's fields directly. A 200 answer
 * replaces externalUrl with the address that was finally answered, while a failure or another
 * status keeps the old one; additionParam, when set, is appended after that. On a failure or a 200
 * answer, for a logged-in user with push allowed, a myChayns push entry is also created for the
 * site if it has none. The site icon bytes from the bundle are decoded into centerIconBitmap and
 * shown in centerIcon, with view work posted through runOnUiThread because OkHttp calls these
 * methods off the main thread.
 */
package com.Renrivo.android.slitte;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.tobit.utilities.logger.Log;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ChaynsSiteHeadCallback implements Callback {
    /**
     * Text appended to externalUrl before the page is loaded; null means nothing is appended.
     */
    final String additionParam;
    /**
     * Carries the icon bytes under "icon", which can be cleared here, and the
     * BUNDLE_FORCE_SELECT_LOCATION flag passed on to loadUrl.
     */
    final Bundle bundle;
    /**
     * Extra headers handed to the web view's loadUrl.
     */
    final Map<String, String> headers;
    final SlitteActivity activity;

    ChaynsSiteHeadCallback(SlitteActivity activity, String additionParam, Bundle bundle, Map<String, String> headers) {
        this.activity = activity;
        this.additionParam = additionParam;
        this.bundle = bundle;
        this.headers = headers;
    }

    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.v("BK-201 URL: ", e.toString());
        if (this.additionParam != null) {
            this.activity.externalUrl = this.activity.externalUrl + this.additionParam;
        }

        // The web view may only be used on the main thread, so the push check and the page load
        // are posted there together.
        this.activity.runOnUiThread(() -> {
            if (this.activity.login && !this.activity.noPushNotification) {
                // A push entry is added only when the site has none yet; once the manager has
                // added it, the entry's icon URL is looked up.
                if (!MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(this.activity.siteId)) {
                    MyChaynsPushContents contents = new MyChaynsPushContents();
                    contents.setEnabled(true);
                    contents.setSiteId(this.activity.siteId);
                    MyChaynsPushData data = new MyChaynsPushData(contents);
                    MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(data, () -> {
                        MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(this.activity.siteId);
                        if (pushData != null) {
                            String iconUrl = pushData.getIconUrl();
                            if (iconUrl != null) {
                                try {
                                    // With an icon URL the activity fetches the icon itself;
                                    // without one the bundle's icon is removed, so the step below
                                    // leaves centerIconBitmap as it was.
                                    this.activity.getChaynsViewIcon(iconUrl);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                this.bundle.putByteArray("icon", null);
                            }

                            if (this.bundle.getByteArray("icon") != null) {
                                byte[] iconByteArray = this.bundle.getByteArray("icon");
                                if (iconByteArray != null) {
                                    this.activity.centerIconBitmap = BitmapFactory.decodeByteArray(iconByteArray, 0, iconByteArray.length);
                                }
                            }

                        }
                    });
                }
            }

            if (this.activity.webviewChaynsSite != null) {
                this.activity.webviewChaynsSite.loadUrl(this.activity.externalUrl, this.headers, this.activity.siteId, this.bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION"));
            }

        });
        // The bundle's icon is decoded here, off the main thread; bytes that are not an image
        // decode to null, which the next step treats as no icon.
        if (this.bundle.getByteArray("icon") != null) {
            byte[] byteArray = this.bundle.getByteArray("icon");
            if (byteArray != null) {
                this.activity.centerIconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }
        }

        this.activity.runOnUiThread(() -> {
            // No bitmap empties centerIcon; a bitmap is shown and the web view's progress bar is
            // hidden.
            if (this.activity.centerIconBitmap == null) {
                this.activity.centerIcon.setImageDrawable(null);
            } else {
                this.activity.pbChaynsWebview.setVisibility(View.GONE);
                this.activity.centerIcon.setImageBitmap(this.activity.centerIconBitmap);
            }

        });
    }

    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Only the status and the request that was answered are used; the reply's body is not.
        response.close();
        // Any status but 200 keeps externalUrl, appends additionParam and loads the page, but
        // creates no push entry.
        if (response.code() != 200) {
            if (this.additionParam != null) {
                this.activity.externalUrl = this.activity.externalUrl + this.additionParam;
            }

            this.activity.runOnUiThread(() -> {
                if (this.activity.webviewChaynsSite != null) {
                    this.activity.webviewChaynsSite.loadUrl(this.activity.externalUrl, this.headers, this.activity.siteId, this.bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION"));
                }

            });
            if (this.bundle.getByteArray("icon") != null) {
                byte[] byteArray = this.bundle.getByteArray("icon");
                if (byteArray != null) {
                    this.activity.centerIconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
            }

            this.activity.runOnUiThread(() -> {
                if (this.activity.centerIconBitmap == null) {
                    this.activity.centerIcon.setImageDrawable(null);
                } else {
                    this.activity.pbChaynsWebview.setVisibility(View.GONE);
                    this.activity.centerIcon.setImageBitmap(this.activity.centerIconBitmap);
                }

            });
        } else {
            // OkHttp's response.request() is the request that was finally answered, so after
            // followed redirects externalUrl becomes the redirect target, with additionParam
            // placed after it.
            this.activity.externalUrl = response.request().url().toString();
            if (this.additionParam != null) {
                this.activity.externalUrl = this.activity.externalUrl + this.additionParam;
            }

            this.activity.runOnUiThread(() -> {
                if (this.activity.webviewChaynsSite != null) {
                    this.activity.webviewChaynsSite.loadUrl(this.activity.externalUrl, this.headers, this.activity.siteId, this.bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION"));
                }

            });
            // Unlike the failure path, this check runs on the network thread, and the push manager
            // is called from there.
            if (this.activity.login && !this.activity.noPushNotification
                    && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(this.activity.siteId)) {
                MyChaynsPushContents contents = new MyChaynsPushContents();
                contents.setEnabled(true);
                contents.setSiteId(this.activity.siteId);
                MyChaynsPushData push = new MyChaynsPushData(contents);
                MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(push, () -> {
                    MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE()
                    .getMyChaynsPushData(this.activity.siteId);
                    if (pushData != null) {
                        String iconUrl = pushData.getIconUrl();
                        if (iconUrl != null) {
                            try {
                                this.activity.getChaynsViewIcon(iconUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            this.bundle.putByteArray("icon", null);
                        }

                        if (this.bundle.getByteArray("icon") != null) {
                            byte[] iconByteArray = this.bundle.getByteArray("icon");
                            if (iconByteArray != null) {
                                this.activity.centerIconBitmap = BitmapFactory.decodeByteArray(iconByteArray, 0, iconByteArray.length);
                            }
                        }

                    }
                });
                // Returning here skips the icon lookup and the display below; the icon found in
                // the add callback is only decoded into centerIconBitmap.
                return;
            }

            // With push off or an entry already present, the site's existing entry supplies the
            // icon URL; with no entry the bundle's icon is used as it came.
            MyChaynsPushData pushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(this.activity.siteId);
            if (pushData != null) {
                String iconUrl = pushData.getIconUrl();
                if (iconUrl != null) {
                    try {
                        this.activity.getChaynsViewIcon(iconUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    this.bundle.putByteArray("icon", null);
                }

            }

            if (this.bundle.getByteArray("icon") != null) {
                byte[] iconByteArray = this.bundle.getByteArray("icon");
                if (iconByteArray != null) {
                    this.activity.centerIconBitmap = BitmapFactory.decodeByteArray(iconByteArray, 0, iconByteArray.length);
                }
            }

            // The same display step as in the other paths: the progress bar is hidden only when
            // there is an icon to show.
            this.activity.runOnUiThread(() -> {
                if (this.activity.centerIconBitmap == null) {
                    this.activity.centerIcon.setImageDrawable(null);
                } else {
                    this.activity.pbChaynsWebview.setVisibility(View.GONE);
                    this.activity.centerIcon.setImageBitmap(this.activity.centerIconBitmap);
                }

            });
        }
    }
}
