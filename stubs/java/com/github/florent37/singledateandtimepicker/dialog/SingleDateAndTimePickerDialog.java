// Stand-in for the SingleDateAndTimePicker library's dialog (not served by any registry here): Android's own
// date picker, then its time picker; minutes are rounded to the step and the result kept at or after
// minDateRange before it goes to the listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {
    public interface Listener {
        void onDateSelected(Date date);
    }

    private SingleDateAndTimePickerDialog() {
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int minutesStep = 1;
        private Date minDate;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** The platform pickers draw in the app's theme, so the colour calls change nothing. */
        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder backgroundColor(int color) {
            return this;
        }

        public Builder mainColor(int color) {
            return this;
        }

        public Builder minutesStep(int minutesStep) {
            this.minutesStep = minutesStep;
            return this;
        }

        public Builder minDateRange(Date minDate) {
            this.minDate = minDate;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            final Calendar picked = Calendar.getInstance();
            if (minDate != null && minDate.after(picked.getTime())) picked.setTime(minDate);
            DatePickerDialog dates = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    picked.set(year, month, day);
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            picked.set(Calendar.HOUR_OF_DAY, hour);
                            // Rounds to the nearest step, so with step 5 minute 58 becomes 60 and
                            // the lenient Calendar carries it into the next hour; the library's
                            // own wheel offers only multiples of the step.
                            picked.set(Calendar.MINUTE, Math.round(minute / (float) minutesStep) * minutesStep);
                            picked.set(Calendar.SECOND, 0);
                            picked.set(Calendar.MILLISECOND, 0);
                            Date date = picked.getTime();
                            listener.onDateSelected(minDate != null && date.before(minDate) ? minDate : date);
                        }
                    }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show();
                }
            }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            if (minDate != null) dates.getDatePicker().setMinDate(minDate.getTime());
            if (title != null) dates.setTitle(title);
            dates.show();
        }
    }
}
