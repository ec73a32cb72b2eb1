/*
 * Lists support tickets in support_ticket_item rows and lets the user filter them or open one. The
 * caller supplies a starting list and a viewStatus. updateTickets replaces the displayed list and
 * keeps a separate copy in allTickets, and filterTickets rebuilds the displayed list from that
 * copy. Tapping a row opens ViewPSupport_Ticket for that ticket. The download icon shows only when
 * the ticket has an upload file and opens Showcase_image_gallery on it.
 */
package com.pridevio.velocity.SupportModule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.velocity.R;
import com.pridevio.velocity.Showcase_image_gallery;
import com.pridevio.velocity.views.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {
    Context context;
    ArrayList<SupportRecord> tickets;
    /**
     * Copy of the last list given to updateTickets; filterTickets reads from here and writes into
     * tickets, so it stays empty until updateTickets runs.
     */
    private ArrayList<SupportRecord> allTickets = new ArrayList<>();
    /**
     * Passed unchanged as the "view" extra to each ticket screen opened from a row.
     */
    String viewStatus;
    ArrayList<String> downloadFiles= new ArrayList<>();

    public class TicketViewHolder extends RecyclerView.ViewHolder  {
        TextView nameText,dateText,classText,issueText,descriptionText;
        ImageView downloadButton;
        CircularImageView studentImage;


        public TicketViewHolder(View itemView) {
            super(itemView);

            studentImage = itemView.findViewById(R.id.cirImageView);
            nameText = itemView.findViewById(R.id.tv_studentName);
            dateText = itemView.findViewById(R.id.tv_date);
            classText = itemView.findViewById(R.id.tv_classname);
            issueText = itemView.findViewById(R.id.tv_issue);
            descriptionText = itemView.findViewById(R.id.tv_desc);
            downloadButton = itemView.findViewById(R.id.download);

        }
    }

    public TicketListAdapter(Context context, ArrayList<SupportRecord> tickets,String viewStatus) {
        this.context = context;
        this.tickets = tickets;
        this.viewStatus = viewStatus;

    }

    public void updateTickets(ArrayList<SupportRecord> newRecords) {
        // tickets becomes the caller's own list while allTickets gets a copy of its elements, so
        // later filtering clears and refills the caller's list but can still restore every record
        // from the copy.
        allTickets.clear();
        tickets = newRecords;
        allTickets.addAll(newRecords);
        notifyDataSetChanged();

    }

    /**
     * Lowercases the query and each field with the default locale, then keeps records whose class
     * name, first name, custom date or id contains it. Empty text restores all records. A null in
     * any of these four fields throws.
     */
    public  void filterTickets(String text){
        text = text.toLowerCase(Locale.getDefault());
        // Clearing before the branch means each call starts from nothing; e.g. with three records
        // in allTickets and the query "ma", only records with "ma" in one of the four fields are
        // added back.
        tickets.clear();
        if (text.length() == 0){
            tickets.addAll(allTickets);

        }else {
            for(SupportRecord record:allTickets){
                if(record.getClassName().toLowerCase(Locale.getDefault()).contains(text)||
                        record.getFirstName().toLowerCase(Locale.getDefault()).contains(text)||
                        record.getCustomDate().toLowerCase(Locale.getDefault()).contains(text)||
                        record.getId().toLowerCase(Locale.getDefault()).contains(text))
                {
                    tickets.add(record);
                }
            }

        }
        // One full refresh covers both branches, since the row count can change by any amount.
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(final TicketViewHolder ticketViewHolder, final int position) {

        // Ticket field mapping: id is the issue, that is the support category name, and the upload
        // file is the attachment.
        ticketViewHolder.nameText.setText(tickets.get(position).getFirstName());
        ticketViewHolder.classText.setText(tickets.get(position).getClassName());

        ticketViewHolder.descriptionText.setText(tickets.get(position).getDescription());
        ticketViewHolder.dateText.setText(tickets.get(position).getCustomDate());
        ticketViewHolder.issueText.setText(tickets.get(position).getId());
        ticketViewHolder.dateText.setText(tickets.get(position).getCustomDate());
        // The picture URL is loaded as given, with no base path added, unlike the attachment,
        // which is passed as a file name plus imagesPath.
        String pathToImage = tickets.get(position).getImageUrl();
        final String downloadFile = tickets.get(position).getUploadFile();
        final String imagesPath = tickets.get(position).getImagesPath();
        downloadFiles.add(tickets.get(position).getUploadFile());
        Log.e("SupportdownloadFile", tickets.get(position).getUploadFile());

        // Glide decodes the picture as a bitmap into the circular view and shows the duser
        // drawable until it arrives; setResource only defers to the default.
        Glide.with(context).asBitmap().load(pathToImage)
                .placeholder(R.drawable.duser)
                .into(new BitmapImageViewTarget(ticketViewHolder.studentImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);

                    }
                });

        // Both listeners read tickets at the position this row was bound with.
        ticketViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the two extras ViewPSupport_Ticket reads: "view" from this adapter's
                // viewStatus and "id" from the record's ticket id.
                context.startActivity(new Intent(context,ViewPSupport_Ticket.class).putExtra("view",viewStatus).putExtra("id",tickets.get(position).getTicketId()));
            }
        });
        // The button shows only for a non-empty upload file name; since row views are reused, a
        // row bound earlier with a file is hidden again here.
        if (!downloadFile.equals("") && !downloadFile.isEmpty()){
            ticketViewHolder.downloadButton.setVisibility(View.VISIBLE);
        }
        else{
            ticketViewHolder.downloadButton.setVisibility(View.GONE);
        }
        ticketViewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gallery gets the file name and its directory separately, plus a fixed
                // heading and the ticket's category name as the title.
                Intent intent = new Intent(context, Showcase_image_gallery.class);
                intent.putExtra("images", tickets.get(position).getUploadFile());
                intent.putExtra("Image_url", imagesPath);
                intent.putExtra("title_head", "TICKET IMAGE");
                intent.putExtra("title", tickets.get(position).getId());
                v.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the displayed list, which after filterTickets may be a subset of allTickets.
        return tickets.size();
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.support_ticket_item, viewGroup, false);
        return new TicketViewHolder(view);
    }
}
