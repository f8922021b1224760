/*
 * Holds one round's data: an id, a name, start and end dates, a type flag, a list of Points and a
 * list of integers for its calendar. Only the constructor passes the two dates through
 * time.getFormetTime. setDateInit and setDateEnd store their argument exactly as given, so a date
 * set afterwards is not reformatted.
 */
package rondas;

import android.content.Context;

import com.lorvirio.alarmas.R;

import java.util.ArrayList;

import timeUtil.time;

import utility.EngineUtility;

public class Rounds {
    private int id;
    private String name;
    private String dateInit;
    private String dateEnd;
    /**
     * TipotoString checks only for 1, so every other value, not just 0, is shown as
     * non-sequential.
     */
    private int type;//tipo 1 secuenncial 0 no secuenncial
    private ArrayList<Points> Items;
    private ArrayList<Integer> calender;
    public Rounds(int id,String name,String dateInit,String dateEnd,int type,ArrayList<Points> items,ArrayList<Integer> calender){
        this.id=id;
        this.name=name;
        this.dateInit= time.getFormetTime(dateInit);
        this.dateEnd= time.getFormetTime(dateEnd);;
        this.type=type;
        // Both lists are stored by reference, so later changes the caller makes to them show up
        // through getItems and getCalender.
        this.Items =items;
        this.calender=calender;
    }

    /**
     * Resolves the localized label through EngineUtility.getString with the caller's context, so
     * the text follows that context's locale.
     */
    public String TipotoString(Context con){
        if (type==1)
            return EngineUtility.getString(con, R.string.secuencial);
        else
            return EngineUtility.getString(con, R.string.no_secuencial);
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateInit() {
        return dateInit;
    }

    public void setDateInit(String dateInit) {
        this.dateInit = dateInit;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public ArrayList<Points> getItems() {
        return Items;
    }

    public void setItems(ArrayList<Points> items) {
        Items = items;
    }

    public ArrayList<Integer> getCalender() {
        return calender;
    }

    public void setCalender(ArrayList<Integer> calender) {
        this.calender = calender;
    }
}
