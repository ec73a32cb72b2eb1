/*
 * Shows one text line per row, binding each string of a list into the assignedto view of the
 * assignedto layout. ViewPSupport_Ticket builds each string from an assigned employee's first name
 * and role and passes the list in. The adapter keeps that same list, not a copy, so row count and
 * text follow whatever the list holds when RecyclerView asks.
 */
package com.pridevio.velocity.SupportModule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.velocity.R;

import java.util.List;

public class AssignedEmployeesAdapter extends RecyclerView.Adapter<AssignedEmployeesAdapter.AssignedViewHolder> {
    private List<String> assignedNames;
    Context context;
    public AssignedEmployeesAdapter(ViewPSupport_Ticket viewPSupport_ticket, List<String> assignedNames) {
        this.context = viewPSupport_ticket;
        this.assignedNames = assignedNames;
    }

    @Override
    public void onBindViewHolder(final AssignedViewHolder assignedViewHolder, final int position) {
        // position indexes straight into assignedNames; getItemCount keeps it in range.
        assignedViewHolder.nameText.setText(assignedNames.get(position));
    }

    @Override
    public AssignedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.assignedto, viewGroup, false);
        return new AssignedViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return assignedNames.size();
    }

    public class AssignedViewHolder extends RecyclerView.ViewHolder  {

        TextView nameText;

        public AssignedViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.assignedto);


        }




    }
}
