/*
 * An ArrayAdapter that shows each ChallengeInfo as a works row. The row holds a two-digit serial
 * number taken from the list position, the challenge name, the launcher's song and nick name, and
 * the launcher's vote count followed by the 票 suffix.
 */
package lorreren.kalaok.lutongnet.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import lorreren.kalaok.lutongnet.CommonUI;
import lorreren.kalaok.lutongnet.R;
import lorreren.kalaok.lutongnet.model.ChallengeInfo;

public class ChallegeWorksAdapter extends ArrayAdapter<ChallengeInfo>
{
    LayoutInflater m_inflater;
    
    public ChallegeWorksAdapter(Context context)
    {
        super(context, 0);
        m_inflater = LayoutInflater.from(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChallengeInfo object = getItem(position);
        if (object == null)
        {
            return null;
        }
        
        // A recycled row is reused as it is. All four text fields are rewritten below, so no stale
        // values carry over.
        if (convertView == null)
        {
            convertView = m_inflater.inflate(R.layout.challenge_works_item, null);
        }
        
        // Position 0 shows "01". From position 99 onward the number runs to three digits.
        CommonUI.setTextViewString(convertView, R.id.tvSerialNo,  String.format("%02d", position+1));
        CommonUI.setTextViewString(convertView, R.id.tvChallengeName, object.m_challenge_name);
        CommonUI.setTextViewString(convertView, R.id.tvWorksInfo, String.format("%s/%s",object.m_launcher_song_name,object.m_launcher_nick_name));
        CommonUI.setTextViewString(convertView, R.id.tvVoteCount, String.valueOf(object.m_launcher_vote_count)+"票");
        
        return convertView;
    }
}
