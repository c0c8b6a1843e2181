/*
 * Date picker dialog that forces the spinner style on its DatePicker. After the standard dialog
 * has built the picker, it replaces the picker's internal delegate through reflection. findField
 * finds private framework fields by name, or by type when the name is absent, and makes them
 * accessible. When the delegate is already the spinner kind, nothing is changed.
 */
package app.login;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public final class SpinnerDatePickerDialog extends DatePickerDialog {
    // Swaps the picker's delegate for the spinner delegate through reflection
    public SpinnerDatePickerDialog(ContextThemeWrapper context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
        try {
            // Each field is looked up on the class that declares it, because getDeclaredField does
            // not search superclasses.
            Field delegateField = findField(DatePickerDialog.class, DatePicker.class, "mDatePicker");
            DatePicker picker = (DatePicker) delegateField.get(this);
            Field delegate = findField(DatePicker.class, Class.forName("android.widget.DatePicker$DatePickerDelegate"), "mDelegate");
            Object delegateInstance = delegate.get(picker);
            Class<?> spinnerDelegateClass = Class.forName("android.widget.DatePickerSpinnerDelegate");
            if(delegateInstance.getClass() != spinnerDelegateClass) {
                Constructor<?> spinnerDelegateConstructor = spinnerDelegateClass.getDeclaredConstructor(new Class[] { DatePicker.class, Context.class, AttributeSet.class, int.class, int.class } );
                spinnerDelegateConstructor.setAccessible(true);
                Object oldDelegate = delegateInstance;
                View[] oldChildren = new View[picker.getChildCount()];
                for (int i = 0; i < oldChildren.length; i++) {
                    oldChildren[i] = picker.getChildAt(i);
                }
                // The old delegate is cleared and the picker's child views removed before the
                // spinner delegate is built for the same picker.
                delegate.set(picker, null);
                picker.removeAllViews();
                try {
                    delegateInstance = spinnerDelegateConstructor.newInstance(new Object[] { picker, context, null, android.R.attr.datePickerStyle, 0 } );
                } catch (Exception e) {
                    picker.removeAllViews();
                    delegate.set(picker, oldDelegate);
                    for (View child : oldChildren) {
                        picker.addView(child);
                    }
                    throw e;
                }
                delegate.set(picker, delegateInstance);
                // init must follow the swap so the new delegate receives the date and this dialog
                // as its listener.
                picker.init(year, month, day, this);
                picker.setCalendarViewShown(false);
                picker.setSpinnersShown(true);
            }
        } catch (Exception noImportantError){
        }
    }
    // Looks the field up by name, falling back to the first declared field of the given type
    public static Field findField(Class<?> clazz, Class<?> type, String name){
        try{
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            for(Field field : clazz.getDeclaredFields()){
                if(field.getType() == type){
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        // Null when neither the name nor the type matches; the constructor then fails on use and
        // ends in its catch.
        return null;
    }
}
