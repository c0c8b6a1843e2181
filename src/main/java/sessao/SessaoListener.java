package sessao;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import listener.DatePickerListener;

/**
 * Birth-date picker host. Implementers override one of the two naming sets below (the picker's
 * names or the birth-date names); the defaults route each name to its counterpart.
 */
public interface SessaoListener extends DatePickerListener {

    default Calendar getInitialCalendar() throws ParseException { return getCalendar(); }
    default boolean isDateValid(String date) { return isValidBirthDate(date); }
    @Override default Date getMaxDate() { return getAdultBirthLimit(); }
    @Override default Date getMinDate() { return getMinBirthDate(); }
    @Override default void onDateSelected(String date) { setBirthDate(date); }

    default Calendar getCalendar() throws ParseException { return getInitialCalendar(); }
    default boolean isValidBirthDate(String date) { return isDateValid(date); }
    default Date getAdultBirthLimit() { return getMaxDate(); }
    default Date getMinBirthDate() { return getMinDate(); }
    default void setBirthDate(String date) { onDateSelected(date); }

    @Override default Calendar getSelectedDate() throws ParseException { return getInitialCalendar(); }
    @Override default boolean isValidDate(String date) { return isDateValid(date); }
}
