package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.common.framework.R;
import com.belrazo.host.AppHost;
import com.belrazo.host.OnStandInServer;
import com.belrazo.host.StandInServer;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The chat's voice message, draft and emoji panel from the app's start: Alice records voice
 * messages both ways the default bar offers (hold, double-tap lock) and by the classic bar's
 * hold-to-talk button; a too-short or cancelled one sends nothing. The microphone is a device:
 * the test puts the recorded file where the recorder writes and says how long it lasts. From the
 * attach panel she adds a file, a photo and the device's place (the test sets where the device is
 * and what address its geocoder finds).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceJobTest extends OnStandInServer {

    private Activity landing;
    private ActivityController<? extends Activity> chat;

    /** Opens "Alice and Bob" from the chat list; answers its message list once loaded. */
    private ListView openChatFromList() throws Exception {
        Intent open = AppHost.chatIntent(landing, "Alice and Bob");
        chat = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
        // A moment on the chat: its share tip comes up 100 ms after it opens.
        idleFor(200);
        final ListView rows = chat.get().findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).size() >= 4));
        return rows;
    }

    /** Leaves the chat (back to the chat list). */
    private void leaveChat() {
        chat.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return chat.get().findViewById(id);
    }

    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The microphone's part: the recording now in progress is a file of that many milliseconds. */
    private static String speak(long millis) throws Exception {
        String path = VoiceRecorder.getInstance().getRecordAbsPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return path;
    }

    /** The rows of the list showing that text, as the list draws them now. */
    private static List<View> rowViews(ListView rows, String text) {
        List<View> views = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ChatFeed && text.equals(((ChatFeed) item).getMessage().getText())) {
                views.add(rows.getAdapter().getView(i, null, rows));
            }
        }
        return views;
    }

    /** The files of B1's voice messages (feed_type 200) as the server keeps them, in order. */
    private static List<JsonObject> serverVoiceFiles() {
        List<JsonObject> files = new java.util.ArrayList<>();
        for (JsonObject binder : server.state().binderRecords()) {
            if ("B1".equals(binder.get("id").getAsString())) {
                for (JsonElement feed : binder.getAsJsonArray("_feeds")) {
                    if (feed.getAsJsonObject().has("feed_type") && feed.getAsJsonObject().get("feed_type").getAsInt() == 200) {
                        for (JsonElement file : binder.getAsJsonArray("_files")) {
                            if (file.getAsJsonObject().get("id").equals(feed.getAsJsonObject().get("file"))) {
                                files.add(file.getAsJsonObject());
                            }
                        }
                    }
                }
            }
        }
        return files;
    }

    private static int count(List<String> texts, String text) {
        return Collections.frequency(texts, text);
    }

    @Test
    public void recordVoiceMessagesKeepADraftAndPickEmoji() throws Exception {
        // No meet holds the audio (one an earlier test of this process left open ends here).
        String meet = com.belrazo.meetsdk.engine.MeetEngine.getInstance().getCurrentSessionKey();
        if (meet != null) {
            com.belrazo.meetsdk.engine.MeetEngine.getInstance().end(meet);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The retriever reads the recording through its file descriptor: that is the recorded file.
        DataSource.setFileDescriptorTransform((fd, offset) -> VoiceRecorder.getInstance().getRecordAbsPath());
        landing = AppHost.logInFromStart("alice@example.com");
        final ListView rows = openChatFromList();
        String audio = chat.get().getString(R.string.Audio);
        View voice = view(R.id.iv_voice);
        View panel = view(R.id.layout_voice_record_root);

        // Hold the voice button, speak 2.5 s, let go: an audio message shows and the server has it.
        long t = SystemClock.uptimeMillis();
        touch(voice, MotionEvent.ACTION_DOWN, t, t, 100, 10);
        idleFor(1000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layout_send_text).getVisibility());
        speak(2500);
        idleFor(2500);
        assertTrue(((TextView) view(R.id.tv_record_timer)).getText().toString().startsWith("0:0"));
        touch(voice, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), 100, 10);
        idleFor(400);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).contains(audio)));
        assertEquals(1, count(ChatJobTest.serverTexts(), audio));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_send_text).getVisibility());

        // Right after it, a double-tap locks the recording (no holding); a tap stops and sends it.
        t = SystemClock.uptimeMillis();
        touch(voice, MotionEvent.ACTION_DOWN, t, t, 100, 10);
        touch(voice, MotionEvent.ACTION_UP, t, t + 60, 100, 10);
        touch(voice, MotionEvent.ACTION_DOWN, t + 120, t + 120, 100, 10);
        touch(voice, MotionEvent.ACTION_UP, t + 120, t + 180, 100, 10);
        idleFor(500);
        assertEquals(View.VISIBLE, panel.getVisibility());
        speak(4000);
        idleFor(4000);
        t = SystemClock.uptimeMillis();
        touch(voice, MotionEvent.ACTION_DOWN, t, t, 100, 10);
        touch(voice, MotionEvent.ACTION_UP, t, t + 60, 100, 10);
        idleFor(500);
        assertTrue(StandInServer.idleUntil(() -> count(ChatJobTest.rowTexts(rows), audio) == 2));
        assertEquals(2, count(ChatJobTest.serverTexts(), audio));

        // Both are voice messages with their durations; a tap on each plays what the server keeps.
        List<JsonObject> voices = serverVoiceFiles();
        assertEquals(2, voices.size());
        assertEquals(2500L, voices.get(0).get("media_length").getAsLong());
        assertEquals(4000L, voices.get(1).get("media_length").getAsLong());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<View> voiceRows = rowViews(rows, audio);
        assertEquals(2, voiceRows.size());
        for (int i = 0; i < 2; i++) {
            voiceRows.get(i).findViewById(R.id.chat_text).performClick();
            MediaPlayer player = ReflectionHelpers.getField(AudioRecorder.getInstance(), "player");
            assertTrue(player.isPlaying());
            assertEquals(DataSource.toDataSource(voices.get(i).get("url").getAsString()), shadowOf(player).getDataSource());
            AudioRecorder.getInstance().stop();
        }

        // Too short (0.5 s, under the 0.8 s the chat keeps): dropped, its file too.
        t = SystemClock.uptimeMillis();
        touch(voice, MotionEvent.ACTION_DOWN, t, t, 100, 10);
        idleFor(1000);
        String shortOne = speak(500);
        touch(voice, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), 100, 10);
        idleFor(400);
        assertFalse(new File(shortOne).exists());

        // Held, then slid away (left, more than a third of the screen, as the bar says): cancelled.
        assertEquals(chat.get().getString(R.string.Slide_left_to_cancel), ((TextView) view(R.id.tv_slide_to_cancel)).getText().toString());
        t = SystemClock.uptimeMillis();
        touch(voice, MotionEvent.ACTION_DOWN, t, t, 700, 10);
        idleFor(1000);
        String cancelled = speak(3000);
        touch(voice, MotionEvent.ACTION_MOVE, t, SystemClock.uptimeMillis(), 100, 10);
        touch(voice, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), 100, 10);
        idleFor(400);
        assertFalse(new File(cancelled).exists());
        assertEquals(View.GONE, panel.getVisibility());

        // A draft: typed, not sent, kept when she leaves and back when she comes again.
        ((TextView) view(R.id.et_input)).setText("Half a thought");
        leaveChat();
        openChatFromList();
        assertEquals("Half a thought", ((TextView) view(R.id.et_input)).getText().toString());

        // Two emoji from the panel into the message (a third taken back with the panel's delete key).
        android.widget.EditText input = (android.widget.EditText) view(R.id.et_input);
        input.setText("Great ");
        input.setSelection(input.length());
        view(R.id.iv_emoji).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_emojicon).getVisibility());
        ViewGroup keys = (ViewGroup) ((ViewGroup) view(R.id.layout_emojicon)).getChildAt(0);
        String first = ((TextView) keys.getChildAt(0)).getText().toString();
        String second = ((TextView) keys.getChildAt(6)).getText().toString();
        keys.getChildAt(0).performClick();
        keys.getChildAt(6).performClick();
        keys.getChildAt(1).performClick();
        keys.getChildAt(keys.getChildCount() - 1).performClick();
        String message = "Great " + first + second;
        assertEquals(message, input.getText().toString());
        view(R.id.btn_send).performClick();
        final ListView again = chat.get().findViewById(R.id.lv_chat_content_list);
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(again).contains(message)));
        assertTrue(ChatJobTest.serverTexts().contains(message));
        leaveChat();

        // The classic bar (a host app's chat config): the voice button swaps the text box for
        // "Hold to Talk"; held and let go it sends, slid up before letting go it cancels.
        ChatConfig classic = new ChatConfig();
        classic.setInputLayout(ChatConfig.InputLayout.STYLE_CLASSIC);
        ChatControllerImpl controller = new ChatControllerImpl();
        controller.setChatConfig(classic);
        ActionListenerManager.getInstance().putObject("B1", "ChatController", controller);
        final ListView classicRows = openChatFromList();
        view(R.id.iv_voice).performClick();
        View hold = view(R.id.btn_hold_talk);
        assertEquals(View.VISIBLE, hold.getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.layout_et_input).getVisibility());
        t = SystemClock.uptimeMillis();
        touch(hold, MotionEvent.ACTION_DOWN, t, t, 50, 10);
        assertEquals(chat.get().getString(R.string.Slide_up_to_cancel), ((TextView) hold).getText().toString());
        speak(1500);
        idleFor(1500);
        touch(hold, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), 50, 10);
        assertTrue(StandInServer.idleUntil(() -> count(ChatJobTest.rowTexts(classicRows), audio) == 3));
        t = SystemClock.uptimeMillis();
        touch(hold, MotionEvent.ACTION_DOWN, t, t, 50, 10);
        String slidUp = speak(1500);
        idleFor(1500);
        touch(hold, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), 50, -80);
        idleFor(500);
        assertFalse(new File(slidUp).exists());
        assertEquals(3, count(ChatJobTest.serverTexts(), audio));
        ActionListenerManager.getInstance().putObject("B1", "ChatController", new ChatControllerImpl());
    }

    @Test
    public void attachAFileFromThePanel() throws Exception {
        landing = AppHost.logInFromStart("alice@example.com");
        final ListView rows = openChatFromList();
        View add = view(R.id.iv_addbutton);
        assertTrue(add.isEnabled());
        add.performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_chat_buttons).getVisibility());

        // The device's document picker hands back a file.
        view(R.id.btn_attach_file).performClick();
        Intent pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        android.net.Uri picked = android.net.Uri.parse("content://com.example.documents/report.pdf");
        shadowOf(chat.get().getContentResolver()).registerInputStream(picked,
                new java.io.ByteArrayInputStream("%PDF-1.4 the plan".getBytes("UTF-8")));
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).contains("report.pdf")));
        assertTrue(ChatJobTest.serverTexts().contains("report.pdf"));
        // Landed, it offers no Cancel.
        assertEquals(View.GONE, rowViews(rows, "report.pdf").get(0).findViewById(R.id.chat_action).getVisibility());

        // A document the picker hands back that cannot be read: she is told.
        view(R.id.btn_attach_file).performClick();
        pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://com.example.documents/gone.pdf")));
        assertEquals(chat.get().getString(R.string.file_not_support), ShadowToast.getTextOfLatestToast());

        // A photo from the gallery goes up as an image file.
        view(R.id.btn_attach_photo).performClick();
        pick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        android.net.Uri photo = android.net.Uri.parse("content://com.example.gallery/whiteboard.png");
        shadowOf(chat.get().getContentResolver()).registerInputStream(photo,
                new java.io.ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).contains("whiteboard.png")));
        assertTrue(ChatJobTest.serverTexts().contains("whiteboard.png"));
    }

    /** The device's geocoder: the place the test puts the device at has this address. */
    @Implements(Geocoder.class)
    public static class HarbourGeocoder {
        static final String ADDRESS = "1 Harbour Street, Springfield";

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = HarbourGeocoder.class)
    public void attachTheDevicesLocationFromThePanel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.6);
        here.setLongitude(-122.3);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        landing = AppHost.logInFromStart("alice@example.com");
        final ListView rows = openChatFromList();
        view(R.id.iv_addbutton).performClick();

        // No place known yet: she is told.
        view(R.id.btn_attach_location).performClick();
        assertEquals(chat.get().getString(R.string.Something_went_wrong), ShadowToast.getTextOfLatestToast());

        // Location: the place's map picture goes up as a location file named by its address.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        view(R.id.btn_attach_location).performClick();
        String name = HarbourGeocoder.ADDRESS + ".geo";
        assertTrue(StandInServer.idleUntil(() -> ChatJobTest.rowTexts(rows).contains(name)));
        assertTrue(ChatJobTest.serverTexts().contains(name));

        // Its menu's Copy address puts the address on the clipboard.
        MessageMenuJobTest.choose(rows, name, chat.get().getString(R.string.copy_address));
        ClipboardManager clipboard = (ClipboardManager) chat.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(HarbourGeocoder.ADDRESS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
