/*
 * Converts between the app's date and time text formats and runs small checks against the clock.
 * Instance methods share one 24-hour "HH:mm" formatter to give the current time, to convert
 * 12-hour timestamps and to turn "HH:mm" into minutes. Static helpers reformat timestamps, parse
 * them into Date objects, add minutes, and compare dates with the current time truncated to the
 * minute. Bad input gives an empty string, null or false instead of an exception, except in
 * getTime(String).
 */
package timeUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class time {
    public static String DateFormatTraccar="dd/MM/yyyy HH:mm:ss";
    private DateFormat formarTime = new SimpleDateFormat("HH:mm");
    private Date dateAct;
    static final long ONE_MINUTE_IN_MILLIS=60000;

    /**
     * Stores the moment it read in dateAct and returns it in 24-hour form, e.g. 14:05.
     */
    public String getTime(){
        dateAct = new Date();
        String horario = formarTime.format(dateAct);
        return  horario;
    }


    public String convertTime(String hour){
        String xtime="";
        try {
            Date date = new SimpleDateFormat("dd-MM-yyyy hh:mm a").parse(hour);
            xtime=formarTime.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Retries with every "." removed, so a marker written as "p.m." is tried as "pm"; if
            // that also fails, the result stays empty.
            try {
                String h=hour.replace(".","");
                Date date = new SimpleDateFormat("dd-MM-yyyy hh:mm a").parse(h);
                xtime=formarTime.format(date);
            }catch (Exception ex){
                xtime="";
            }
        }
        return xtime;
    }

    /**
     * Turns "HH:mm" into minutes since midnight, e.g. "07:45" gives 7*60+45 = 465; text with no
     * colon or with non-digits throws.
     */
    public int getTime(String hour){
        int minutes = 0;
        String[] values = hour.split(":");
        minutes=Integer.parseInt(values[0])*60;
        minutes=minutes+Integer.parseInt(values[1]);
        return minutes;
    }


    public static String getFormetDate(String date) {
        String xdata ="";

        try {
            // The lenient single-digit pattern reads "5-3-2021 14:7:9" and outputs "05-03-2021
            // 02:07" plus the AM/PM marker, dropping the seconds; unparseable input returns an
            // empty string.
            SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy H:m:s");
            Date formated = format.parse(date);
            SimpleDateFormat fecha = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            xdata = fecha.format(formated);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xdata;
    }

    public static String getDateUodate(){
        Date date = new Date();
        // The pattern has two spaces between the date and the time.
        SimpleDateFormat fecha = new SimpleDateFormat("dd-MM-yyyy  hh:mm:ss a");
        return fecha.format(date);
    }
    public static String getFormetTime(String date) {
        String xdata ="";
        try {
            // E.g. "2021-3-5 14:07:09" gives "02:07" with its AM/PM marker, or an empty string if
            // parsing fails.
            SimpleDateFormat format = new SimpleDateFormat("y-M-d H:m:s");
            Date formated = format.parse(date);
            SimpleDateFormat fecha = new SimpleDateFormat("hh:mm a");
            xdata = fecha.format(formated);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xdata;
    }
    // convert from String to Date
    public static Date StringToTime( String sdate){
        Date date=null;
        try {
            SimpleDateFormat dfm = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            // Only this second pattern does the parsing; text that doesn't match it returns null.
            dfm = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
            date=  dfm.parse(sdate);
        } catch (ParseException e) {

        }
        return date;
    }

    public static Date timeMoreTime(int minute,Date date){
        long curTimeInMs=date.getTime();
        // The int minutes times the long constant is computed as a long, e.g. 15 adds 900000 ms; a
        // negative count moves the date back.
        Date convertedDate = new Date(curTimeInMs + (minute * ONE_MINUTE_IN_MILLIS));
        return convertedDate;

    }

    public static boolean roundValid(Date actual,Date end){
        boolean valid=false;
        try{
            // Formatting now and parsing it back drops the seconds, e.g. 10:30:45 becomes 10:30;
            // both bounds are exclusive.
            SimpleDateFormat dfm = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            String date=dfm.format(new Date());
            Date fact=dfm.parse(date);
            if(actual.before(fact)&&fact.before(end)){
                valid=true;
            }
        }catch (ParseException e){

        }
        return valid;
    }

    public static boolean equalTime(String ultima){
        boolean equal=false;
        try{
            SimpleDateFormat dfm = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
            //Tiempo maximo
            SimpleDateFormat dfmUltima = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // ultima is read in 24-hour form with seconds, while now is truncated to the minute,
            // so the result is true only when that truncated time is strictly later than ultima.
            Date pf=dfmUltima.parse(ultima);
            //Tiempo actual
            String factual=dfm.format(new Date());
            Date factaul=dfm.parse(factual);
            if(factaul.getTime()>pf.getTime()) {
                equal = true;
            }
        }catch (ParseException e){

        }
        return equal;
    }

}
