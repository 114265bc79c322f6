/*
 * Tests the shortcut menu action on the Games tab. Each use broadcasts a launcher install-shortcut
 * intent that opens FolderActivity at GAME and toasts how many free shortcuts remain. Once all
 * eight free ones are used, the action sends nothing and shows the buy-premium dialog, since setup
 * leaves the premium flag false.
 */
package com.calretia.smartfolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zalnonex.smartfoler.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ShortcutTest extends AppTestCase {

	@Test
	public void shortcutOpensTheCategoryFolderAndEightAreFree() throws Exception {
		MainActivity main = startMain().get();
		((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(7);
		// Starting from 6 used, the first click makes the seventh, so the toast's number is the 1
		// still free.
		PrefProvider.setShortcutCount(app, 6);

		shadowOf(main).clickMenuItem(R.id.action_shortcut);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("Games", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent folder = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(FolderActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals("GAME", folder.getStringExtra("EXTRA_CATEGORY"));
		assertEquals(app.getString(R.string.msg_try_shortcut, 1), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The eighth free one is the last.
		shadowOf(main).clickMenuItem(R.id.action_shortcut);
		// The second click made the eighth, which reaches the limit.
		assertEquals(8, PrefProvider.getShortcutCount(app));
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		shadowOf(main).clickMenuItem(R.id.action_shortcut);
		// The third click adds no broadcast; the dialog below appears instead.
		assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.pref_buy_prime_version_summary),
				shadowOf(buy).getMessage().toString());
	}
}
