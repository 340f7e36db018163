package fr.ixsator.android_v2.itinisere.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.itinisere.home.HomeActivity;

/**
 * Position 0 is the header; position p ≥ 1 shows navItems[p - 1].
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 0; // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_ITEM_TITLE = 2;
    private HomeActivity.NavItem[] navItems; // Navigation items passed by the HomeActivity


    Context context;

    // Creating a ViewHolder which extends the RecyclerView View Holder
    // ViewHolder are used to to store the inflated views in order to recycle them

    public static class ViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener{
        TextView textView;
        ImageView imageView;
        int Holderid;
        Context ctxt;
        View titleDivider;


        /**
         * Only item rows are clickable; header and title rows ignore taps.
         */
        public ViewHolder(View itemView,int ViewType, Context c) {             // Creating ViewHolder Constructor with View and viewType As a parameter
            super(itemView);
            ctxt= c;
            // Here we set the appropriate view in accordance with the the view type as passed when the holder object is created

            if(ViewType == TYPE_HEADER) {
                itemView.setClickable(false);

            } else if(ViewType == TYPE_ITEM_TITLE) {
                itemView.setClickable(false);

            } else {
                itemView.setClickable(true);
                itemView.setOnClickListener(this);

            }

            // Holderid mirrors the view type (0 header, 1 item, 2 title) and drives
            // onBindViewHolder.
            if (ViewType == TYPE_ITEM) {            // Creating a ViewHolder to store ViewType value as an item
                textView = (TextView) itemView.findViewById(R.id.rowText);
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
                Holderid = 1;                                               // Setting holder id = 1 as the object being populated are of type item row
            }

            else if(ViewType == TYPE_ITEM_TITLE)                          // for item title
            {
                textView= (TextView) itemView.findViewById(R.id.rowTitle);
                titleDivider = (View) itemView.findViewById(R.id.nav_title_divider);
                Holderid = 2;                                              // Setting holder id = 2 as the object being populated are of type title row
            }


            else{

                Holderid = 0;                                                // Setting holder id as 0 as the object being populated are of type header view
            }
        }

        @Override
        public void onClick(View v) {
        }
    }


    public NavigationDrawerAdapter(HomeActivity.NavItem[] navItems, Context passedContext){ // Adapter Constructor with navigation items and context parameters
        this.navItems = navItems;
        context = passedContext;
    }




    @Override
    public int getItemViewType(int position) {
        // An item with no icon (0) is drawn as a section title rather than a tappable row.
        return isPositionHeader(position) ? TYPE_HEADER : navItems[position-1].getIcone() == 0 ? TYPE_ITEM_TITLE : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private boolean isFirstTitle(int position){return position ==1;}

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutid;
        if (viewType == TYPE_HEADER){
            layoutid=R.layout.navigation_view__header;
        }
        else if(viewType==TYPE_ITEM_TITLE){
            layoutid=R.layout.navigationdrawer_item_title_row;
        }
        else if (viewType == TYPE_ITEM) {
            layoutid=R.layout.navigationdrawer_item_row;
        }
        else{
            // Unknown view types get no layout, and onCreateViewHolder returns null for them.
            layoutid=0;
        }

        // Here we create a new instance of our ViewHolder Class and pass the View that is inflated
        // using the custom layout we designed and also the type of View.
        if (layoutid!=0)
        {View v = LayoutInflater.from(parent.getContext()).inflate(layoutid, parent, false); //Inflating the layout
            ViewHolder vhItem = new ViewHolder(v, viewType,context);
            return vhItem; // Returning the created object
        }

        else {return null;}
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Header rows (Holderid 0) have nothing to bind.
        if(holder.Holderid ==1) {
                             // as the list view is going to be called after the header view so we decrement the
           // position by 1 and pass it to the holder while setting the text and image
            holder.textView.setText(context.getResources().getString(navItems[position - 1].getText()));
        int imageViewNormal = navItems[position - 1].getIcone();
        int imageViewSelected = navItems[position - 1].getIconeSelected();
        // StateListDrawable uses the first matching state, so the empty default state must come
        // last or it would hide the pressed and focused icons.
        StateListDrawable states = new StateListDrawable();
      //PRESSED
        states.addState(new int[] {android.R.attr.state_pressed},
                context.getResources().getDrawable(imageViewSelected));
        //FOCUSED
        states.addState(new int[] {android.R.attr.state_focused},
                context.getResources().getDrawable(imageViewSelected));
        //FALSE
        states.addState(new int[] { },
                context.getResources().getDrawable(imageViewNormal));
        holder.imageView.setImageDrawable(states);}
        else if(holder.Holderid ==2 )
        {holder.textView.setText(context.getResources().getString(navItems[position-1].getText()));
            // The divider is hidden only when the move title is the first entry right under the
            // header.
            if(isFirstTitle(position) && navItems[position-1].getText()== R.string.nav_item_move ){
                holder.titleDivider.setVisibility(View.GONE);
            }
            else{holder.titleDivider.setVisibility(View.VISIBLE);}
        }


    }

    // This method returns the number of items present in the list
    @Override
    public int getItemCount() {
        // One extra row for the header.
        return navItems.length+1; // the number of items in the list will be +1 the titles including the header view.
    }

}
