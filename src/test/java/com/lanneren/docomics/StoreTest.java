/*
 * Exercises the package store: listing store packages, downloading one and returning to a paused
 * editor, a failed download after the connection is lost, a download started by the ad-reward
 * callback, update versus up-to-date states, and reordering and deleting packages in settings.
 * marketplace() loads the store screen and reads its parsed packages, and openPackage passes a
 * package to SinglePackageActivity as Gson JSON in the "data" extra. download() counts a download
 * as finished once the unwind button becomes visible. Downloaded state is checked through
 * DownloadedPackageSaver and the files under the package dir.
 */
package com.lanneren.docomics;

import Api.PackageWall;

import SOLNERIX.DownloadedPackageSaver;

import Views.ArtBord;
import Views.ArtBordDrawable;
import Views.FileManger;
import Views.Manger;

import adapters.PackageReorderAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTestCase {

    /** The store's packages, as the marketplace lists them. */
    private ArrayList<Api.Package> marketplace() {
        MarketPlaceActivity market = Robolectric.buildActivity(MarketPlaceActivity.class).setup().get();
        final RecyclerView grid = market.findViewById(R.id.recycler_view);
        // The packages are read only after the grid has rows, so the wall field has been filled by
        // the asynchronous load.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Read by reflection from the packageWall field, in the order the marketplace lists them.
        return ((PackageWall) ReflectionHelpers.getField(market, "packageWall")).getPackages();
    }

    private SinglePackageActivity openPackage(Api.Package pack) {
        Intent intent = new Intent(context, SinglePackageActivity.class).putExtra("data", new Gson().toJson(pack));
        return Robolectric.buildActivity(SinglePackageActivity.class, intent).setup().get();
    }

    private void download(Api.Package pack) {
        final SinglePackageActivity page = openPackage(pack);
        page.findViewById(R.id.download).performClick();
        waitUntil(() -> page.findViewById(R.id.unwind).getVisibility() == View.VISIBLE);
    }

    @Test
    public void marketplaceListsTheStorePackages() {
        ArrayList<Api.Package> packages = marketplace();
        // Three store packages are expected, with "Faces" first, which the other tests reach as
        // index 0.
        assertEquals(3, packages.size());
        assertEquals("Faces", packages.get(0).getTitle());
    }

    @Test
    public void packageDownloadsWhenNoAdComesAndUnwindsToTheEditor() throws Exception {
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("fromhome", true)).setup();
        ArtBord board = Manger.getInstance(editor.get()).getCurrentArtBord();
        board.addView(new ArtBordDrawable(editor.get(), "file:///android_asset/images/faces/1.png"));
        int layers = board.getViewsCount();
        // The editor is paused and stopped but not destroyed, so it stays beneath the store like
        // an activity on the back stack.
        editor.pause().stop();
        Api.Package faces = marketplace().get(0);
        final SinglePackageActivity page = openPackage(faces);
        assertEquals("Faces", ((TextView) page.findViewById(R.id.name)).getText().toString());
        final RecyclerView preview = page.findViewById(R.id.recycler_view);
        // Four preview items, matching the four image files checked after the download.
        waitUntil(() -> preview.getAdapter() != null && preview.getAdapter().getItemCount() == 4);
        page.findViewById(R.id.download).performClick();
        waitUntil(() -> page.findViewById(R.id.unwind).getVisibility() == View.VISIBLE);
        File dir = new File(FileManger.getInstance(context).getPackageDir(), faces.getId());
        assertEquals(4, new File(dir, "images").list().length);
        assertTrue(new File(dir, "icon.png").exists() && new File(dir, "meta.json").exists());
        // The recorded version must match the store's, so the package counts as up to date.
        assertEquals(DownloadedPackageSaver.package_state.UP_TO_DATE, new DownloadedPackageSaver(context).checkIFPackExist(faces.getId(), faces.getVersion()));
        page.findViewById(R.id.unwind).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(faces.getId(), back.getStringExtra("newpack"));
        // With CLEAR_TOP, Android hands the intent to the editor underneath, as it is singleTop.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, context.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // The intent is delivered to the same instance before it restarts, as Android would do for
        // it.
        editor.newIntent(back).restart().start().resume();
        settle();
        // An unchanged layer count shows the returning editor kept its current board.
        assertEquals(layers, Manger.getInstance(editor.get()).getCurrentArtBord().getViewsCount());
    }

    @Test
    public void aLostConnectionLeavesTheStoreAndADownloadToTryAgain() {
        Api.Package faces = marketplace().get(0);
        final SinglePackageActivity page = openPackage(faces);
        // The property is changed only after the package page has loaded, so only requests made
        // from here on are affected.
        System.setProperty("https.proxyPort", "1");
        MarketPlaceActivity market = Robolectric.buildActivity(MarketPlaceActivity.class).setup().get();
        // The store's full-screen loading view must hide even when its load does not succeed.
        waitUntil(() -> market.findViewById(R.id.full_loading).getVisibility() == View.GONE);
        page.findViewById(R.id.download).performClick();
        // The download button reappearing means the failed download is offered again, and nothing
        // is recorded as downloaded.
        waitUntil(() -> page.findViewById(R.id.download).getVisibility() == View.VISIBLE);
        assertEquals(DownloadedPackageSaver.package_state.NOT_DOWNLOADED, new DownloadedPackageSaver(context).checkIFPackExist(faces.getId(), faces.getVersion()));
    }

    @Test
    public void rewardedAdStartsTheDownload() {
        Api.Package sky = marketplace().get(1);
        final SinglePackageActivity page = openPackage(sky);
        ((App) page.getApplication()).onRewarded(null);
        waitUntil(() -> page.findViewById(R.id.unwind).getVisibility() == View.VISIBLE);
    }

    @Test
    public void olderDownloadOffersAnUpdateAndCurrentOneTheEditor() {
        Api.Package sky = marketplace().get(1);
        // An older version is recorded without any files, so the page should treat the package as
        // outdated.
        new DownloadedPackageSaver(context).savePackage(sky.getId(), sky.getVersion() - 1);
        // Confirms the version was stored as JSON under "packagesversions" in the "package"
        // preferences, keyed by package id.
        assertEquals(sky.getVersion() - 1, Api.Package.getPackagesFromJSON(context.getSharedPreferences("package", 0)
                .getString("packagesversions", "")).get(sky.getId()).getVersion());
        // One version behind, the download button reads "Update Package".
        assertEquals("Update Package", ((Button) openPackage(sky).findViewById(R.id.download)).getText().toString());
        new DownloadedPackageSaver(context).savePackage(sky.getId(), sky.getVersion());
        SinglePackageActivity current = openPackage(sky);
        assertEquals(View.VISIBLE, current.findViewById(R.id.unwind).getVisibility());
        // At the current version, the page offers only the way back to the editor.
        assertEquals(View.GONE, current.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void packageSettingsReorderAndDelete() {
        ArrayList<Api.Package> store = marketplace();
        download(store.get(0));
        download(store.get(2));
        // Orders are set explicitly, so package 0 is first and package 2 second before the drag.
        new DownloadedPackageSaver(context).setOrderForId(store.get(0).getId(), 0);
        new DownloadedPackageSaver(context).setOrderForId(store.get(2).getId(), 1);
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("fromhome", true)).setup().get();
        settle();
        pickLastPack();

        PackageSettingsActivity settings = Robolectric.buildActivity(PackageSettingsActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        settle();
        // The drag callback is read by reflection from the activity's item touch helper, so a drag
        // can be simulated without touch events.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(settings.mItemTouchHelper, "mCallback");
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Moving row 0 onto row 1, then clearView, completes the drag; the saved orders swap to 1
        // and 0.
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, first);
        DownloadedPackageSaver saver = new DownloadedPackageSaver(context);
        assertArrayEquals(new int[]{1, 0}, new int[]{saver.getOrderForId(store.get(0).getId()), saver.getOrderForId(store.get(2).getId())});

        settle();
        // After the swap, row 0 holds store package 2, which this delete targets.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(FileManger.getInstance(context).getPackageDir(), store.get(2).getId()).exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // The deletion broadcast is expected to be the last one sent.
        Intent deleted = shadowOf(settings.getApplication()).getBroadcastIntents().get(shadowOf(settings.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("intent.action.deletepack", deleted.getAction());
        assertEquals(store.get(2).getId(), deleted.getStringExtra("pack_id"));
        // Once deleted, the package reads as not downloaded for any version.
        assertEquals(DownloadedPackageSaver.package_state.NOT_DOWNLOADED, saver.checkIFPackExist(store.get(2).getId(), 1));
        // The editor's popup is refreshed after the pack it listed has been removed, and it must
        // not throw.
        Views.PopupManager.getInstance(editor).refresh();
    }
}
