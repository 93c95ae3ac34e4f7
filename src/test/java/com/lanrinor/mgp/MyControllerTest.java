package com.lanrinor.mgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MyControllerTest {

    private final MyController controller = MyController.getInstance();

    @Test
    public void dateFormatReadsServerTimesAndOtherPatternsAndGivesNullForWhatDoesNotParse() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            assertEquals("2019-5-5 13:00", controller.dateFormat("2019-05-05T14:00:00+0200", "yyyy-M-d HH:mm"));
            assertEquals("2019-5-5", controller.dateFormat("05/05/2019 14:00", "yyyy-M-d", "dd/MM/yyyy HH:mm"));
            assertNull(controller.dateFormat("", "HH:mm"));
            assertNull(controller.dateFormat("2019-05-05 14:00", "HH:mm"));
            assertNull(controller.dateFormat("5 May 2019", "HH:mm", "dd/MM/yyyy HH:mm"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
