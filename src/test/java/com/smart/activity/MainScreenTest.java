/*
 * Checks how the main screen turns clicks into host commands and host replies into row drawings,
 * starting from the home loaded before startMain. Rows are reached through Commdata.areabeans, by
 * room index and then device index. Controls are found by SelrelioActivity.controlId from three
 * numbers, and the room buttons carry ids 100 and 101. Commands are read back with sent() and
 * replies are fed in with hostSays.
 */
package com.smart.activity;

import static com.smart.activity.SelrelioActivity.controlId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrelio.l.Commdata;
import com.smart.standard.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rooms and device rows of the main screen, with the sample home of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
	/**
	 * Set again before each test by startWithHome.
	 */
	SelrelioActivity main;

	@Before
	public void startWithHome() throws Exception {
		loadHome();
		main = startMain();
	}

	/**
	 * Returns the view kept on the device bean as Itemll. For example, row(0, 1) is the first
	 * room's second device.
	 */
	View row(int room, int device) {
		return Commdata.areabeans.get(room).devicebeans.get(device).Itemll;
	}

	/**
	 * Gives the resource id the row's icon was created from, so tests can compare it with
	 * R.drawable values.
	 */
	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.dt_imgview)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void roomButtonsSwitchRoomsAndDeviceButtonsSendCommands() {
		// Each click sends one line, in click order. The first line is the room button's STATE
		// query.
		main.findViewById(100).performClick();
		main.findViewById(controlId(1, 1, 1)).performClick();
		main.findViewById(controlId(1, 1, 2)).performClick();
		main.findViewById(101).performClick();
		// The first row of room 101 is the curtain.
		assertEquals("窗帘", ((TextView) ((ViewGroup) row(1, 0)).getChildAt(1)).getText().toString());
		for (int action = 1; action <= 3; action++)
			main.findViewById(controlId(3, 3, action)).performClick();
		main.findViewById(controlId(4, 4, 1)).performClick();
		main.findViewById(controlId(4, 4, 2)).performClick();
		// the other light, curtain and socket types, as Uiclick decodes their ids
		Button other = new Button(main);
		// These ids have no button on the layout, so views carrying them are passed straight to
		// Uiclick.
		for (int[] c : new int[][] { { 7, 1 }, { 7, 2 }, { 9, 3 }, { 10, 2 } }) {
			other.setId(controlId(c[0], 8, c[1]));
			main.uiclick.onClick(other);
		}
		// Device actions become COMMAND with the first two controlId numbers and a value. Action 2
		// sends 0 for the first numbers 1, 4, 7 and 10, while 3 and 9 pass the action through:
		// controlId(1,1,2) gives 1*1*0 but controlId(3,3,2) gives 3*3*2.
		List<String> expected = Arrays.asList("*JOYRILL*STATE*2*1*CRC#", "*SELRELIO*COMMAND*1*1*1*CRC#",
				"*SELRELIO*COMMAND*1*1*0*CRC#", "*JOYRILL*STATE*2*2*CRC#", "*SELRELIO*COMMAND*3*3*1*CRC#",
				"*SELRELIO*COMMAND*3*3*2*CRC#", "*SELRELIO*COMMAND*3*3*3*CRC#", "*SELRELIO*COMMAND*4*4*1*CRC#",
				"*SELRELIO*COMMAND*4*4*0*CRC#", "*SELRELIO*COMMAND*7*8*1*CRC#", "*SELRELIO*COMMAND*7*8*0*CRC#",
				"*SELRELIO*COMMAND*9*8*3*CRC#", "*SELRELIO*COMMAND*10*8*0*CRC#");
		assertEquals(expected, sent());
	}

	@Test
	public void stateRepliesRedrawTheShownRows() {
		main.findViewById(100).performClick();
		// A STATE reply lists device:value pairs. 1:1 lights the lamp, and 2:5 sets both the
		// dimmer's text and its slider to 5.
		hostSays("*SELRELIO*STATE*1:1;2:5;#");
		assertEquals(R.drawable.lamplight_on, icon(row(0, 0)));
		assertEquals("5", ((TextView) row(0, 1).findViewById(R.id.dt2_txtview2)).getText().toString());
		assertEquals(5, ((SeekBar) row(0, 1).findViewById(controlId(2, 2, 1))).getProgress());
		// Value 0 turns both devices off, and the dimmer's icon also becomes lamplight_off.
		hostSays("*SELRELIO*STATE*1:0;2:0;#");
		assertEquals(R.drawable.lamplight_off, icon(row(0, 0)));
		assertEquals(R.drawable.lamplight_off, icon(row(0, 1)));
		assertEquals("0", ((TextView) row(0, 1).findViewById(R.id.dt2_txtview2)).getText().toString());
		main.findViewById(101).performClick();
		// In the second room, curtain value 3 draws curtain_stop, 1 draws curtain_open and 2 draws
		// curtain_close. The socket shows on with 1 and off with 0.
		hostSays("*SELRELIO*STATE*3:3;4:1;#");
		assertEquals(R.drawable.curtain_stop, icon(row(1, 0)));
		assertEquals(R.drawable.socket_on, icon(row(1, 1)));
		hostSays("*SELRELIO*STATE*4:0;#");
		assertEquals(R.drawable.socket_off, icon(row(1, 1)));
		hostSays("*SELRELIO*STATE*3:1;#");
		assertEquals(R.drawable.curtain_open, icon(row(1, 0)));
		hostSays("*SELRELIO*STATE*3:2;#");
		assertEquals(R.drawable.curtain_close, icon(row(1, 0)));
		// An OK reply makes the screen ask again for the state of the room shown, and asked marks
		// where that new line lands.
		int asked = sent().size();
		hostSays("*JOYRILL*OK#");
		assertEquals("*JOYRILL*STATE*2*2*CRC#", sent().get(asked));
	}

	@Test
	public void dimmerSliderSendsItsLevelOnRelease() {
		main.findViewById(100).performClick();
		SeekBar dimmer = main.findViewById(controlId(2, 2, 1));
		// Each release sends the slider's current level as the last value of a 2*2 command, so 7,
		// 16 and 0 arrive in that order.
		for (int level : new int[] { 7, 16, 0 }) {
			dimmer.setProgress(level);
			shadowOf(dimmer).getOnSeekBarChangeListener().onStopTrackingTouch(dimmer);
		}
		List<String> cmds = sent();
		assertEquals(Arrays.asList("*SELRELIO*COMMAND*2*2*7*CRC#", "*SELRELIO*COMMAND*2*2*16*CRC#",
				"*SELRELIO*COMMAND*2*2*0*CRC#"), cmds.subList(cmds.size() - 3, cmds.size()));
	}
}
