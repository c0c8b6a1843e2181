package listener;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/** Host of a DatePickerFragment: initial date, limits, and where a picked dd/MM/yyyy date goes. */
public interface DatePickerListener {

    Calendar getSelectedDate() throws ParseException;

    Date getMinDate();

    Date getMaxDate();

    boolean isValidDate(String date);

    void onDateSelected(String date);
}
