/*
 * Checks the frame strings Command builds: wave-power frames against getGear, their inverse; DIY
 * program frames built from JSON or from an empty list; and the built-in programs read from the
 * app's assets. Every test compares strings only, and Robolectric supplies the application context
 * the asset reader needs.
 */
package com.fendarel.ksdb.massager.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendarel.ksdb.massager.model.DIYProgramBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    /** the level the device reports back (bytes 4 and 5 of the frame) maps to the level sent */
    @Test
    public void wavePowerFrameAndItsInverse() {
        assertEquals("0F0F000306 7200000D0A", Command.getWavePowerCommand(0));
        assertEquals("0F0F000308 E000000D0A", Command.getWavePowerCommand(16));
        for (int level = 0; level <= 48; level++) {
            // Spaces are removed so that fixed offsets apply. For level 0 the frame
            // "0F0F0003067200000D0A" gives "06" at characters 8–10 and "72" at 10–12; joined as
            // "06 72", they map back to 0 through getGear.
            String frame = Command.getWavePowerCommand(level).replace(" ", "");
            String gear = frame.substring(8, 10) + " " + frame.substring(10, 12);
            assertEquals(level, Command.getGear(gear));
        }
        // out-of-range levels give frames getGear does not know
        assertEquals(0, Command.getGear("06 C0"));
        assertEquals("0F0F000306 C000000D0A", Command.getWavePowerCommand(49));
    }

    @Test
    public void diyProgramFramesFromJson() {
        List<String> comm = Command.getDiyCommByJson("[{\"category\":0,\"min\":3},{\"category\":3,\"min\":2.7}]");
        // Two JSON entries give seven frames: a header, five frames in between, and an end frame
        // that repeats the header with 02 in place of 01.
        assertEquals(7, comm.size());
        assertEquals("0F 0F 00 01 05 00 04 00 0D 0A", comm.get(0));
        assertEquals("0F 0F 01 00 C8 00 10 01 00 C8 00 10 0A 0D 0A", comm.get(1));
        assertEquals("0F 0F 02 01 90 00 10 02 01 90 00 10 05 0D 0A", comm.get(5));
        assertEquals("0F 0F 00 02 05 00 04 00 0D 0A", comm.get(6));

        // With no entries only the header and the end frame remain, and their fifth byte is 00
        // instead of the 05 above.
        assertEquals(Arrays.asList("0F 0F 00 01 00 00 04 00 0D 0A", "0F 0F 00 02 00 00 04 00 0D 0A"),
                Command.getDiyComm(new ArrayList<DIYProgramBean.Info>()));
    }

    /** each built-in program is one header, as many wave frames as it announces, and the end frame */
    @Test
    public void programReadFromAssets() {
        int[] flags = {1, 10, 8, 0, 2, 3, 4, 7};
        for (int flag : flags) {
            List<String> comm = Command.getLocalComm(RuntimeEnvironment.getApplication(), flag);
            String head = comm.get(0);
            String end = comm.get(comm.size() - 1);
            assertTrue(head, head.startsWith("0F 0F 00 01 "));
            assertEquals(head.replace("0F 0F 00 01", "0F 0F 00 02"), end);
            // Characters 12–14 of the spaced header are its fifth byte, read as hex. A header
            // starting "0F 0F 00 01 05" announces 5 frames, so the list must hold 7.
            int count = Integer.parseInt(head.substring(12, 14), 16);
            assertEquals(count + 2, comm.size());
            for (String wave : comm.subList(1, comm.size() - 1)) {
                assertEquals(wave, 15, wave.split(" ").length);
                assertTrue(wave, wave.startsWith("0F 0F ") && wave.endsWith(" 0D 0A"));
            }
        }
        // an unknown position falls back to geda.txt
        assertEquals(Command.getLocalComm(RuntimeEnvironment.getApplication(), 0),
                Command.getLocalComm(RuntimeEnvironment.getApplication(), 99));
    }
}
