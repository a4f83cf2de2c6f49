package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent.TapEventType;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Changed tabs and sub-tapps on the server reload the main screen's tabs, at once or on resume. */
@RunWith(RobolectricTestRunner.class)
public class TabsChangedTest {

	@Rule
	public final TestServer server = new TestServer();
	private SlitteActivity activity;

	private JsonObject tapp(int group, int child) {
		return server.data().getAsJsonArray("tabGroups").get(group).getAsJsonObject().getAsJsonArray("children").get(child).getAsJsonObject();
	}

	private Fragment select(int tappId) {
		EventBus.getInstance().post(new OnSelectTapEvent(tappId, null, TapEventType.TAPPID, false));
		ShadowLooper.idleMainLooper();
		return activity.m_navigationManager.getCurrentFragment();
	}

	/** Lets time pass and runs the started services until a tabs task has run on the screen. */
	private static void runTabsChangedTask() throws Exception {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = tasks.getCompletedTaskCount();
		TestApp.await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return tasks.getCompletedTaskCount() > done;
		});
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void changedTabsReloadTheDrawerBottomItemsAndFragmentsAtOnceOrOnResume() throws Exception {
		ActivityController<SlitteActivity> controller = StartedBefore.launch();
		activity = controller.get();
		Fragment about = select(201);
		Fragment news = select(102);
		Fragment home = select(101);

		// a resume asks the server for the tabs; they changed, so the screen reloads them at once
		tapp(0, 0).addProperty("text", "Start");
		server.data().getAsJsonArray("bottomTapps").remove(2);
		controller.pause().resume();
		runTabsChangedTask();
		MainScreen screen = MainScreen.of(activity);
		assertEquals(Arrays.asList("General", "Start", "News", "Photos", "Imprint", "Info", "About us", "Contact"), screen.drawer);
		assertEquals(Arrays.asList("Start", "News", "About us", "Contact"), screen.bottom);
		assertSame(news, select(102));
		Fragment start = select(101);
		assertNotSame(home, start);
		assertEquals("Start", ((Tab) start.getArguments().getParcelable("TAB_ARGS_PARCEL")).getText());

		// a change that arrives while the screen is paused waits for the resume
		tapp(1, 0).addProperty("text", "Team");
		controller.pause().resume().pause();
		TestApp.await(() -> Preferences.getPreference(TestApp.app(), "PREF_SAVED_TAPPS", "").contains("Team"));
		assertEquals("About us", MainScreen.of(activity).drawer.get(6));
		controller.resume();
		runTabsChangedTask();
		assertEquals("Team", MainScreen.of(activity).drawer.get(6));
		Fragment team = select(201);
		assertNotSame(about, team);
		assertEquals("Team", ((Tab) team.getArguments().getParcelable("TAB_ARGS_PARCEL")).getText());

		// changed sub-tapps are fetched and the shown tapp is selected again
		server.data().getAsJsonArray("subTapps").get(0).getAsJsonObject().addProperty("text", "Live chat");
		EventBus.getInstance().post(new OnSubTappChanged());
		runTabsChangedTask();
		assertEquals("Live chat", SubTappManager.getINSTANCE().getSubTapp(301).getText());
		assertSame(team, activity.m_navigationManager.getCurrentFragment());

		// tabs without any group leave the screen's tabs as they were
		server.data().add("tabGroups", new JsonArray());
		controller.pause().resume();
		runTabsChangedTask();
		assertEquals("Team", MainScreen.of(activity).drawer.get(6));
	}
}
