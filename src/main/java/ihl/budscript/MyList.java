/*
 * Array adapter that renders each title into a row inflated from the mylist layout, filling the
 * title text and a 1-based row number.
 */
package ihl.budscript;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MyList extends ArrayAdapter<String>{

    private final Activity context;
    private final String[] mainList;
    
    /**
     * Keeps its own reference to the same array given to the superclass, and getView reads that
     * array directly.
     */
    public MyList(Activity context, String[] mainList) {
        super(context, R.layout.mylist, mainList);
        this.context = context;
        this.mainList = mainList;
        
    }

    /**
     * Inflates a new row on every call instead of reusing the recycled view, copies the whole
     * title array into a list, then takes the entry at position. For position 0 the number label
     * shows 1. Errors while filling the row are swallowed and the row is still returned, possibly
     * with blank text.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View listViewItem = inflater.inflate(R.layout.mylist, null, true);

        try {
            TextView title = listViewItem.findViewById(R.id.item);
            TextView sender = listViewItem.findViewById(R.id.textViewEng);
            ImageView image = listViewItem.findViewById(R.id.icon);
            TextView number = listViewItem.findViewById(R.id.textView1);
            TextView number2 = listViewItem.findViewById(R.id.textView2);
            
            ArrayList<String> titleList = new ArrayList<String>();
            ArrayList<String> senderStr = new ArrayList<String>();
            ArrayList<Integer> imgID = new ArrayList<Integer>();

            try {
                for (int i = 0; i <= mainList.length; i++) {
                    try {
                        titleList.add(mainList[i]);
                        
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {

            }
            String[] titleArray = titleList.toArray(new String[titleList.size()]);

            try {
                title.setText(titleArray[position]);
            } catch (Exception e) {

            }
            number2.setText(String.valueOf(position + 1));
        }catch(Exception e) {

        }
        
        return listViewItem;
    }  

    
    
}
