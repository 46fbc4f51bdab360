package com.melrimex.mvp.data;

import static org.junit.Assert.assertEquals;

import com.melrimex.mvp.BoilerplateApplication;
import com.melrimex.mvp.TestBoilerplateApplication;
import com.melrimex.mvp.data.model.ParkingRule;
import com.melrimex.mvp.injection.component.ApplicationComponent;
import com.melrimex.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;

/**
 * The repark time of a sign (getNextAvailableDateFrom): the next start of its no-parking period
 * by day bits (Mon 1 ... Sun 64, holidays 128), holidays from the database, seasons and the
 * sign's next period. March 2025: the 4th is a Tuesday.
 */
@RunWith(RobolectricTestRunner.class)
public class NextAvailableDateTest {
    private ApplicationComponent component;
    private ParkingRepository repository;

    @Before
    public void setUp() {
        component = BoilerplateApplication.get(RuntimeEnvironment.getApplication()).getComponent();
        repository = component.parkingRepository();
    }

    private static Date ny(String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZones.NEW_YORK);
        return format.parse(time);
    }

    private static ParkingRule rule(int days, String season, int type) {
        return new ParkingRule(1, 22, "", 0, 40.788, -73.971, days, "N", "08:30", "10:00", 1, "W 88 ST", season, type);
    }

    @Test
    public void dayBitsPickTheNextCleaningDay() throws ParseException {
        ParkingRule monThu = rule(1 | 8, "", 0);
        assertEquals(ny("2025-03-06 08:30"), repository.getNextAvailableDateFrom(monThu, ny("2025-03-04 12:00")));
        assertEquals(ny("2025-03-06 08:30"), repository.getNextAvailableDateFrom(monThu, ny("2025-03-06 08:00")));
        assertEquals(ny("2025-03-10 08:30"), repository.getNextAvailableDateFrom(monThu, ny("2025-03-06 09:00")));
        assertEquals(null, repository.getNextAvailableDateFrom(rule(0, "", 0), ny("2025-03-06 09:00")));
    }

    @Test
    public void holidaysSuspendCleaningAndCountForHolidayRules() throws ParseException {
        StubServer server = TestBoilerplateApplication.server();
        server.holidays.clear();
        server.addHoliday(LocalDate.of(2025, 3, 5), LocalDate.of(2025, 3, 5), "Major", "MJ", true);
        server.addHoliday(LocalDate.of(2025, 3, 6), LocalDate.of(2025, 3, 6), "Minor", "MN", false);
        repository.checkForUpdates().toBlocking().first();
        // Street cleaning (type 0) is off on any holiday.
        assertEquals(ny("2025-03-10 08:30"), repository.getNextAvailableDateFrom(rule(1 | 8, "", 0), ny("2025-03-04 12:00")));
        // Type 1 with the holiday bit also applies on major holidays only.
        ParkingRule mondaysAndHolidays = rule(1 | 128, "", 1);
        assertEquals(ny("2025-03-05 08:30"), repository.getNextAvailableDateFrom(mondaysAndHolidays, ny("2025-03-04 12:00")));
        assertEquals(ny("2025-03-10 08:30"), repository.getNextAvailableDateFrom(mondaysAndHolidays, ny("2025-03-05 12:00")));
    }

    @Test
    public void seasonsAndTheNextPeriod() throws ParseException {
        // Monday 31 March is out of the April-November season.
        assertEquals(ny("2025-04-07 08:30"), repository.getNextAvailableDateFrom(rule(1, "04-01,11-30", 0), ny("2025-03-28 12:00")));

        // The next period (Sundays 09:00) comes before the Monday cleaning.
        ParkingRule withNext = rule(1, "", 0);
        withNext.nextPeriod = withNext.new NextPeriod(64, "", "09:00", "10:30");
        assertEquals(ny("2025-03-09 09:00"), repository.getNextAvailableDateFrom(withNext, ny("2025-03-07 12:00")));
        // ... unless it is out of its own season.
        withNext.nextPeriod = withNext.new NextPeriod(64, "12-01,12-31", "09:00", "10:30");
        assertEquals(ny("2025-03-10 08:30"), repository.getNextAvailableDateFrom(withNext, ny("2025-03-07 12:00")));
    }
}
