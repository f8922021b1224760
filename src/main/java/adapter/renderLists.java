/*
 * Fills a ListView with history rows read from managerDb.queryBasic, turning each cursor row into
 * a Parent and binding it through an anonymous listAdapter on the listahistorial layout. When the
 * query returns no rows, one placeholder entry carrying the localized empty-event message is shown
 * instead, so the list is never blank. Each call builds a fresh list and adapter and replaces
 * whatever adapter the ListView had.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

import java.util.ArrayList;

import managerDB.managerDb;

import models.Parent;

public class renderLists {
	
	
	public static void PaintList(final Context context, final ListView lsHistory)
    {
		
		final ArrayList<Parent> histoList = new ArrayList<Parent>();
        
        /** limpiar la lista **/
        histoList.clear();
        
        // Columns are read by index 1 to 4 below, so the column order of this query decides what
        // lands in each Parent field; column 0 is never read.
        Cursor consulta = managerDb.queryBasic(context);
        
        /** Cargar los registros de historial en la lista */
        if (consulta.moveToFirst()) {
              do {
                   
                    
                    Parent parent = new Parent();
                    parent.History(consulta.getString(1), consulta.getString(2),consulta.getString(3),consulta.getString(4));
                    histoList.add(parent);
                    
                   	
              } while(consulta.moveToNext());
              // The cursor is closed in both branches once its rows have been copied, so nothing
              // below touches it.
              consulta.close();
        }else
        {
        
        	consulta.close();
        	
        	Parent parent = new Parent();
            // The placeholder passes the empty-event text as the third argument and empty strings
            // for the rest.
            parent.History("","",context.getResources().getString(R.string.event_empit),"");
            histoList.add(parent);
		    
        }

                
		listAdapter adapter = new listAdapter(context,R.layout.listahistorial,histoList) {

			
			
			// Binds one Parent entry to its row view, copying date, time and type text into their
			// TextViews.
			public void onEntrada(Object entrada, View view) {
                      TextView fecha = (TextView) view.findViewById(R.id.fecha);
                      TextView hora = (TextView) view.findViewById(R.id.hora);
                      TextView tipo = (TextView) view.findViewById(R.id.tipo);
                      ImageView estado = (ImageView) view.findViewById(R.id.estado);
                      
                      
                      Parent parent = ((Parent)entrada);
                      
                      fecha.setText(parent.getFecha());
                      hora.setText(parent.getHora());
                      tipo.setText(parent.getTipo());
                      
                      
                      // Only the values "inter" and "sms" set an icon; any other value leaves the
                      // image view's background as it was.
                      if(parent.getEstado().equals("inter"))
                      estado.setBackgroundResource(R.drawable.internet);
                     
                      if(parent.getEstado().equals("sms"))
                      estado.setBackgroundResource(R.drawable.sms);
                      
                     
                     
          }
    };

	lsHistory.setAdapter(adapter);
		
		
    }

}
