/*
 * Binds call recordings to list rows and offers play, share and delete for each one. getView
 * parses each recording's file name into a time, a date and a shown number or contact name,
 * formats the stored millisecond duration, and wires the row buttons. The menu dialog leads to the
 * same three actions. The state value picks the incoming or outgoing folder, and each action tries
 * the FileHelper path before app-private storage. A static method deletes every recording after
 * confirmation and rebuilds the tab fragment.
 */
package com.garrilia.studio.apps.call.recorder.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilia.studio.apps.call.recorder.Fragments.Incoming;
import com.garrilia.studio.apps.call.recorder.Fragments.Outgoing;
import com.garrilia.studio.apps.call.recorder.Fragments.TabFragment;
import com.garrilia.studio.apps.call.recorder.Helper.FileHelper;
import com.garrilia.studio.apps.call.recorder.Model.Model;
import com.garrilia.studio.apps.call.recorder.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OutgoingAdapter extends ArrayAdapter<Model>{


    private final Context context;
    /**
     * The list this adapter was given; rows removed here are removed from the caller's list too.
     */
    List<Model> list;
    /**
     * Chooses the storage folder for every file action: 1 means the incomingCalls folder and any
     * other value means outgoingCalls.
     */
    private int state;


    public OutgoingAdapter(Context context, List<Model> list,int state) {
        // The same list is handed to the ArrayAdapter base, so the base count and the list field
        // stay in step when rows are removed through the field.
        super(context, R.layout.rowlayout, list);
        this.list=list;
        this.context = context;
        this.state = state;

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater= (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Model model = list.get(position);

        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a row is first inflated.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.testrow, parent, false);

            holder.textView = convertView.findViewById(R.id.label_list);

            holder.firstalphabet = convertView.findViewById(R.id.circleView);

            holder.time = convertView.findViewById(R.id.txttime);

            holder.date = convertView.findViewById(R.id.txtdate);

            holder.txtduration=convertView.findViewById(R.id.txtduration);

            holder.mCallType = convertView.findViewById(R.id.mCallType);

            holder.menu = convertView.findViewById(R.id.menu);

            holder.share = convertView.findViewById(R.id.share);

            holder.play = convertView.findViewById(R.id.play);

            holder.delete = convertView.findViewById(R.id.delete);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        String callName = list.get(position).getCallName();

        String duration = list.get(position).getDuration();

        // Read filename and make a date on it
        String myDateStr = callName.substring(1, 15);


        // The pattern uses kk, so the hour runs from 1 to 24, not 0 to 23. If parsing fails,
        // dateObj keeps the current time from the line below and the row shows that instead.
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMddkkmmss");
        Date dateObj = new Date();
        try {
            dateObj = curFormater.parse(myDateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Both time and date use the device locale's default styles.
        String myTime = (DateFormat.getTimeInstance().format(dateObj));
        holder.time.setText(myTime);

        String myDate = DateFormat.getDateInstance().format(dateObj);
        holder.date.setText(myDate);



        // Read the filename, find the phone number and try to resolve it
        String myPhone = callName.substring(16, (callName.length() - 4));
        // If number, try to find in a contact list
        if (myPhone.matches("^\\+?[\\d]{1,}$")) {

            // Only an all-digit number, with or without a leading "+", reaches the contact
            // lookup. Any other text is shown as the withheld label below.
            String retrievedName = list.get(position).getUserNameFromContact();
            // Put contact name
            if (retrievedName != myPhone) {
                myPhone = list.get(position).getUserNameFromContact();
            }
        }
        else
        {
            myPhone = context.getString(R.string.withheld_number);
        }

        // Splits the millisecond duration into hours, the minutes left after whole hours and the
        // seconds left after whole minutes. For "3725000", hours is 1, minutes is 62 - 60 = 2 and
        // seconds is 3725 - 3720 = 5, giving "01:02:05". A duration that is not an int-sized
        // decimal number throws NumberFormatException here.
        String hms = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration)),
                TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration)) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration))),
                TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(duration)) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration))));

        holder.textView.setText(myPhone);

        // A shown number starting with 0 or + gets "#" in the circle, and anything else shows its
        // first character. The withheld label reaches this line too, so it shows its own first
        // letter.
        String mStrFirstAlphabet = myPhone.substring(0, 1);
        if (mStrFirstAlphabet.equals("0") || mStrFirstAlphabet.equals("+")) {
            holder.firstalphabet.setText("#");
        } else {
            holder.firstalphabet.setText(myPhone.substring(0, 1));
        }


        // The icon is set to the outgoing drawable whatever the state value is.
        holder.mCallType.setBackgroundResource(R.drawable.outgoing);

        holder.txtduration.setText(hms);


        holder.menu.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The captured position is read against the list when the click happens, not when
                // the row was bound. After a removal, a row that has not been rebound can point at
                // a different entry.
                showOptionsDialog(list.get(position).getCallName(),position);

            }
        });

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayExternal(list.get(position).getCallName());
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail(list.get(position).getCallName());
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteRecord(list.get(position).getCallName(),position);
            }
        });

        // Return the completed view

        return convertView;

    }


    /**
     * Item indexes 0, 1 and 2 follow the order of the items array, so reordering that array means
     * changing the checks in onClick to match.
     */
    public void showOptionsDialog(final String fileName, final int position) {
        // setup the alert builder
        CharSequence[] items = {
                context.getString(R.string.confirm_play),
                context.getString(R.string.confirm_send),
                context.getString(R.string.options_delete)
        };

        // build and show the dialog
        new AlertDialog.Builder(context)
                .setTitle(R.string.options_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            startPlayExternal(fileName);
                        } else if (item == 1) {
                            sendMail(fileName);
                        } else if (item == 2) {
                            DeleteRecord(fileName,position);
                        }
                    }
                })
                .show();
    }

    /**
     * Runs only after the positive button. The file is deleted from public storage and then from
     * private storage, and the row is removed at most once even when both copies exist.
     */
    void DeleteRecord(final String fileName, final int position) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirm_delete_title)
                .setMessage(R.string.confirm_delete_text)
                .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String filepath;

                        if (state == 1)
                            filepath = FileHelper.getFilePath() + "/CallRecorder/incomingCalls";
                        else
                            filepath = FileHelper.getFilePath() + "/CallRecorder/outgoingCalls";


                        File file = new File(filepath, fileName);
                        // Records whether the public copy existed, so the private branch below
                        // does not remove the same position a second time.
                        boolean removed = file.exists();
                        if (removed) {
                            file.delete();
                            // Removing from the shared list shifts every later entry down by one,
                            // and notifyDataSetChanged rebinds rows so their positions match
                            // again.
                            list.remove(position);
                            notifyDataSetChanged();
                        }

                        // Also look at private storage

                        if (state == 1)
                            filepath = context.getFilesDir().getAbsolutePath() + "/CallRecorder/incomingCalls";
                        else
                            filepath = context.getFilesDir().getAbsolutePath() + "/CallRecorder/outgoingCalls";
                        file = new File(filepath, fileName);
                        if (file.exists()) {
                            file.delete();
                            if (!removed)
                                list.remove(position);
                            notifyDataSetChanged();
                        }

                    }
                })
                .setNegativeButton(R.string.confirm_delete_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }
                })
                .show();
    }

    void sendMail(final String fileName) {
        Intent sendIntent;
        String filepath;
        if (state == 1)
            filepath = FileHelper.getFilePath() + "/CallRecorder/incomingCalls";
        else
            filepath = FileHelper.getFilePath() + "/CallRecorder/outgoingCalls";


        // The public copy is preferred. If it is missing, the private path is used without
        // checking that it exists.
        File file = new File(filepath, fileName);

        String audioPath = "";
        sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sendMail_subject));
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sendMail_body));

        if (file.exists()) {
            audioPath = filepath + "/" + fileName;
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + audioPath));
        } else {

            if (state == 1) {
                audioPath = context.getFilesDir().getAbsolutePath() + "/CallRecorder/incomingCalls/" + fileName;
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + audioPath));
            } else {
                audioPath = context.getFilesDir().getAbsolutePath() + "/CallRecorder/outgoingCalls/" + fileName;
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + audioPath));
            }
        }

        // The MIME type is fixed to audio/3gpp whatever the file's real format is.
        sendIntent.setType("audio/3gpp");
        // Wrapping the intent in a chooser lets the user pick the sending app on every share.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.send_mail)));
    }

    /**
     * Builds the same public-then-private path as sendMail and asks another app to open it as
     * audio/3gpp through ACTION_VIEW.
     */
    void startPlayExternal(final String fileName) {
        String filepath;
        if (state == 1)
            filepath = FileHelper.getFilePath() + "/CallRecorder/incomingCalls";
        else
            filepath = FileHelper.getFilePath() + "/CallRecorder/outgoingCalls";
        File file = new File(filepath, fileName);
        Uri intentUri;

        if (file.exists()) {
            intentUri = Uri.parse("file://" + filepath + "/" + fileName);
        } else {

            if (state == 1) {
                intentUri = Uri.parse("file://" + context.getFilesDir().getAbsolutePath() + "/CallRecorder/incomingCalls/" + fileName);
            } else {
                intentUri = Uri.parse("file://" + context.getFilesDir().getAbsolutePath() + "/CallRecorder/outgoingCalls/" + fileName);
            }
        }

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(intentUri, "audio/3gpp");
        context.startActivity(intent);
    }

    /**
     * Works on the static callInfoModels lists of the Incoming and Outgoing fragments, not on this
     * adapter's list, so it can be called without an adapter instance.
     */
    public static void DeleteRecord(final Context context, final FragmentManager fm) {
        try {
            // The dialog shows only when at least one of the two lists has entries. If both are
            // empty, a toast is shown instead.
            if(Incoming.callInfoModels.size() > 0 || Outgoing.callInfoModels.size() > 0)
            {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.confirm_delete_title)
                        .setMessage(R.string.confirm_delete_text1)
                        .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The cast means context must be an Activity, and a non-Activity
                                // context throws ClassCastException when the button is pressed.
                                FileHelper.deleteAllRecords((Activity)context);
                                FragmentTransaction xfragmentTransaction = fm.beginTransaction();
                                // Putting a new TabFragment in the container rebuilds the tabs, so
                                // their lists reload after the files are gone.
                                xfragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();
                            }
                        })
                        .setNegativeButton(R.string.confirm_delete_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .show();
            }
            else {
                Toast.makeText(context,"No Record!",Toast.LENGTH_SHORT).show();
            }
        }
        catch(NullPointerException s)
        {
            s.printStackTrace();
        }

    }

    /**
     * Removes the entry without calling notifyDataSetChanged, so the rows only refresh when that
     * is called elsewhere.
     */
    public void removeFromList(int position) {
        list.remove(position);
    }


    /**
     * Holds one row's views so getView can find them through the row's tag instead of searching
     * the layout on every bind.
     */
    static class ViewHolder {

        private TextView firstalphabet;

        private TextView time;

        private TextView date;

        private TextView textView;

        private TextView txtduration;

        private ImageView mCallType;

        private ImageView menu;

        private ImageView share;

        private ImageView play;

        private ImageView delete;

    }
}
