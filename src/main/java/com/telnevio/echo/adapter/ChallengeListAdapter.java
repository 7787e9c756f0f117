/*
 * Shows a mixed list of section headers and challenge rows in a RecyclerView, with active and past
 * challenges in different layouts. getItemViewType decides each entry's type from its SectionOrRow
 * wrapper; onCreateViewHolder inflates the matching layout and onBindViewHolder casts the holder
 * back by the same type, so the three switches must stay in step. Row clicks go to the listener
 * given to the constructor, which may be null.
 */
package com.telnevio.echo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telnevio.echo.R;
import com.telnevio.echo.classes.SectionOrRow;
import com.telnevio.echo.commons.EchoApp;
import com.telnevio.echo.customViews.UsersQueueLayout;
import com.telnevio.echo.customViews.WebTextView;
import com.telnevio.echo.models.Challenge;
import com.telnevio.echo.models.ShortUser;

import java.util.List;

public class ChallengeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; any value other than the two challenge types falls to the section layout in
     * both switches.
     */
    private static final int VIEW_TYPE_SECTION = 3;
    private static final int VIEW_TYPE_CHALLENGE_ACTIVE = 1;
    private static final int VIEW_TYPE_CHALLENGE_PAST = 2;
    private Context mContext;
    /**
     * Entries are either headers (isRow false, carrying a header string) or rows carrying a
     * Challenge. The adapter keeps the caller's list, so later changes to it need the usual
     * RecyclerView notify calls.
     */
    private List<SectionOrRow<Challenge>> challengeList;
    private ChallengeListAdapterListener mListener;

    public ChallengeListAdapter(Context context, List<SectionOrRow<Challenge>> challengeList, ChallengeListAdapterListener listener) {
        this.mContext = context;
        this.challengeList = challengeList;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CHALLENGE_ACTIVE:
                return new ChallengeActiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_challenge_list_active, parent, false));

            case VIEW_TYPE_CHALLENGE_PAST:
                return new ChallengePastViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_challenge_list_past, parent, false));
            // Sections use the default branch, so any unrecognised view type also inflates a
            // section header.
            default: // VIEW_TYPE_SECTION
                return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_previous_challenge, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Re-derives the type from the entry instead of inspecting the holder; each cast relies on
        // onCreateViewHolder having built the holder for that same type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CHALLENGE_ACTIVE:
                ChallengeActiveViewHolder activeHolder = (ChallengeActiveViewHolder) holder;
                activeHolder.bind(position, challengeList.get(position).getValue());
                break;
            case VIEW_TYPE_CHALLENGE_PAST:
                ChallengePastViewHolder pastHolder = (ChallengePastViewHolder) holder;
                pastHolder.bind(position, challengeList.get(position).getValue());
                break;
            default: // VIEW_TYPE_SECTION:
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                sectionHolder.bind(challengeList.get(position).getHeader());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers always map to the section type. For rows only PAST status selects the past
        // layout; ACTIVE and every other status use the active layout.
        if (!challengeList.get(position).isRow()) return VIEW_TYPE_SECTION;
        Challenge challenge = challengeList.get(position).getValue();
        switch (challenge.getStatus()) {
            case PAST:
                return VIEW_TYPE_CHALLENGE_PAST;
            default:
                return VIEW_TYPE_CHALLENGE_ACTIVE;
        }
    }

    @Override
    public long getItemId(int position) {
        // Headers have no challenge, so they report -1; rows report their challenge id.
        if (!challengeList.get(position).isRow()) return -1;
        return challengeList.get(position).getValue().getId();
    }

    @Override
    public int getItemCount() {
        return challengeList.size();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView tvSection;

        SectionViewHolder(View itemView) {
            super(itemView);
            tvSection = (TextView) itemView.findViewById(R.id.tvSection);
        }

        void bind(String name) {
            tvSection.setText(name);
        }
    }

    class ChallengeActiveViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvDaysLeft;
        TextView tvName;
        WebTextView tvSponsorName;
        UsersQueueLayout uqlUsers;
        TextView tvUsersCount;

        ChallengeActiveViewHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
            tvDaysLeft = (TextView) itemView.findViewById(R.id.tvDaysLeft);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvSponsorName = (WebTextView) itemView.findViewById(R.id.tvSponsorName);
            uqlUsers = (UsersQueueLayout) itemView.findViewById(R.id.uqlUsers);
            tvUsersCount = (TextView) itemView.findViewById(R.id.tvUsersCount);
        }

        /**
         * The click listener is set again on every bind, so a recycled view reports the position
         * and challenge of the entry it now shows, not those of its previous entry.
         */
        void bind(final int position, final Challenge challenge) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) mListener.onItemClick(position, challenge);
                }
            });
            String videoCoverUrl = challenge.getCoverImage();

            // A null cover URL shows the preview drawable directly. With a URL, Glide shows the
            // same drawable while loading and on error, then the overridden setResource puts the
            // loaded bitmap straight on the ImageView.
            if (videoCoverUrl != null) {
                Glide.with(mContext).load(videoCoverUrl).asBitmap().centerCrop().error(R.drawable.video_image_preview).placeholder(R.drawable.video_image_preview).into(new BitmapImageViewTarget(ivCover) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        ivCover.setImageBitmap(resource);
                    }
                });
            } else
                ivCover.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.video_image_preview));

            // The badge appears only for non-empty days-left text. Its background must be a
            // GradientDrawable, or this cast throws, and it is tinted per challenge; mutate() keeps
            // the tint to this row, as the rows share the layout's drawable.
            if (challenge.getDaysLeft().length() > 0) {
                tvDaysLeft.setVisibility(View.VISIBLE);
                tvDaysLeft.setText(challenge.getDaysLeft());
                ((GradientDrawable) tvDaysLeft.getBackground().mutate()).setColor(challenge.getLabelColor());
            } else {
                tvDaysLeft.setVisibility(View.GONE);
            }
            tvName.setText(challenge.getName());
            tvSponsorName.setText(challenge.getSponsorName());
            tvSponsorName.setUrl(challenge.getSponsorUrl());

            uqlUsers.setUserList(challenge.getUsers());

            // The counter is hidden when the count is 0 and shown otherwise, with the count
            // formatted into a string resource, e.g. 3 fills the resource's format argument with
            // 3. Visibility is switched in both directions because the holder may come from a row
            // in the other state.
            int userCount = challenge.getUsersCountExceptVisibleOnes();
            if (userCount == 0 && tvUsersCount.getVisibility() == View.VISIBLE)
                tvUsersCount.setVisibility(View.GONE);
            else if (userCount != 0) {
                if (tvUsersCount.getVisibility() != View.VISIBLE)
                    tvUsersCount.setVisibility(View.VISIBLE);
                tvUsersCount.setText(String.format(mContext.getString(R.string.challenge_challengers_surplus), userCount));
            }
        }
    }

    class ChallengePastViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        View rlFirstPositionContainer;
        ImageView ivFirstPosition;
        TextView tvFirstPosition;
        UsersQueueLayout uqlUsers;
        TextView tvUsersCount;
        TextView tvDaysEnded;

        ChallengePastViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            rlFirstPositionContainer = itemView.findViewById(R.id.rlFirstPositionContainer);
            ivFirstPosition = (ImageView) itemView.findViewById(R.id.ivFirstPosition);
            tvFirstPosition = (TextView) itemView.findViewById(R.id.tvFirstPosition);
            uqlUsers = (UsersQueueLayout) itemView.findViewById(R.id.uqlUsers);
            tvUsersCount = (TextView) itemView.findViewById(R.id.tvUsersCount);
            tvDaysEnded = (TextView) itemView.findViewById(R.id.tvDaysEnded);
        }

        /**
         * As in the active holder, the listener is rebound on each bind so it carries this entry's
         * position and challenge.
         */
        void bind(final int position, final Challenge challenge) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) mListener.onItemClick(position, challenge);
                }
            });
            tvName.setText(challenge.getName());
            ShortUser firstPosition = challenge.getFirstPosition();
            // With no first-place user the winner block is hidden; with one it is shown, its
            // avatar loaded and the first name filled in. Both directions are handled because
            // recycled rows may hold the other state.
            if (firstPosition == null && rlFirstPositionContainer.getVisibility() == View.VISIBLE)
                rlFirstPositionContainer.setVisibility(View.GONE);
            else if (firstPosition != null) {
                if (rlFirstPositionContainer.getVisibility() != View.VISIBLE)
                    rlFirstPositionContainer.setVisibility(View.VISIBLE);
                String avatarUrl = firstPosition.getS3_image_url();
                // A null or empty avatar URL falls back to the profile preview drawable. Otherwise
                // the loaded bitmap is turned into a drawable by
                // EchoApp.createRoundedBitmapDrawableWithBorder with the colour #f7002a before
                // display.
                if (avatarUrl != null && avatarUrl.length() > 0) {
                    Glide.with(mContext).load(avatarUrl).asBitmap().centerCrop().error(R.drawable.profile_preview).placeholder(R.drawable.profile_preview).into(new BitmapImageViewTarget(ivFirstPosition) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            ivFirstPosition.setImageDrawable(EchoApp.createRoundedBitmapDrawableWithBorder(mContext, resource, 5, Color.parseColor("#f7002a")));
                        }
                    });
                } else ivFirstPosition.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.profile_preview));
                tvFirstPosition.setText(firstPosition.getFirstname());
            }
            uqlUsers.setUserList(challenge.getUsers());

            int userCount = challenge.getUsersCountExceptVisibleOnes();
            if (userCount == 0 && tvUsersCount.getVisibility() == View.VISIBLE)
                tvUsersCount.setVisibility(View.GONE);
            else if (userCount != 0) {
                if (tvUsersCount.getVisibility() != View.VISIBLE)
                    tvUsersCount.setVisibility(View.VISIBLE);
                tvUsersCount.setText(String.format(mContext.getString(R.string.challenge_challengers_surplus), userCount));
            }
            // Past rows always show the fixed text "Ended" here.
            tvDaysEnded.setText("Ended");
        }
    }
    /**
     * Implemented by the hosting screen; onItemClick receives the adapter position captured at
     * bind time and the challenge shown in that row.
     */
    public interface ChallengeListAdapterListener {
        void onItemClick(int position, Challenge challenge);
        void onSponsorClick(String url);
    }
}
