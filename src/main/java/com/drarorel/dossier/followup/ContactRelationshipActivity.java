/*
 * Lets the user pick who a phone number belongs to from seven relationship rows, then returns the
 * choice to the calling activity. The current choice arrives in the "relationship" intent extra as
 * a Relationship mark. It is parsed into selectedRelationship and shown by making only its
 * matching check ImageView visible. A row tap, the title back view or the back key ends the screen
 * through finishWithResult, which returns the mark with RESULT_OK. The "hasOwn" extra can block
 * choosing own.
 */
package com.drarorel.dossier.followup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;

import java.util.ArrayList;
import java.util.List;

public class ContactRelationshipActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout own_ll, father_ll, mother_ll, sons_ll, lover_ll,
			friends_ll, otherfriends_ll;
	private ImageView own, father, mother, sons, lover, friends, otherfriends;
	private LinearLayout back;
	/**
	 * Holds the seven check ImageViews in row order. checkRelationship walks this list, so it must
	 * be filled before any call to that method.
	 */
	private List<ImageView> viewContainer;
	public static final String INTENT_RELATIONSHIP = "relationship";
	/**
	 * Read from the "hasOwn" extra. When true, own can be chosen only if it is already the current
	 * selection.
	 */
	private boolean hasOwn = false;
	/**
	 * 已设置的关系
	 */
	private Relationship selectedRelationship;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactrelationship_layout);

		// The list must exist before initData adds to it. initViewById must run before
		// initListener and initData, which both use the views it finds.
		viewContainer = new ArrayList<ImageView>();

		initViewById();
		initListener();
		initData();
	}

	public void initData() {
		viewContainer.add(own);
		viewContainer.add(father);
		viewContainer.add(mother);
		viewContainer.add(sons);
		viewContainer.add(lover);
		viewContainer.add(friends);
		viewContainer.add(otherfriends);
		
		/**
		 * 初始化已设置的关系
		 */
		selectedRelationship = Relationship.fromString(getIntent().getStringExtra(INTENT_RELATIONSHIP));
		
		// fromString throws RuntimeException when the extra is missing or matches no mark, so
		// callers must pass a valid mark. Each value then shows its own row's check; for example,
		// father's mark shows only the father check.
		switch (selectedRelationship) {
		case own:
			checkRelationship(R.id.contact_relationship_own);
			break;
		case father:
			checkRelationship(R.id.contact_relationship_father);
			break;
		case mother:
			checkRelationship(R.id.contact_relationship_mother);
			break;
		case sons:
			checkRelationship(R.id.contact_relationship_sons);
			break;
		case lover:
			checkRelationship(R.id.contact_relationship_lover);
			break;
		case friends:
			checkRelationship(R.id.contact_relationship_friends);
			break;
		case otherFriends:
			checkRelationship(R.id.contact_relationship_otherfriends);
			break;

		default:
			break;
		}
		
		hasOwn = getIntent().getBooleanExtra("hasOwn", false);
	}

	private void initTitleBar() {
		back = (LinearLayout) findViewById(R.id.back_title_back);
		TextView title = (TextView) findViewById(R.id.back_title_title);
		title.setText("手机号是谁的");
	}

	public void initViewById() {
		// Called first so that back is assigned before initListener registers a listener on it.
		initTitleBar();
		own_ll = (LinearLayout) findViewById(R.id.contact_relationship_own_ll);
		father_ll = (LinearLayout) findViewById(R.id.contact_relationship_father_ll);
		mother_ll = (LinearLayout) findViewById(R.id.contact_relationship_mother_ll);
		sons_ll = (LinearLayout) findViewById(R.id.contact_relationship_sons_ll);
		lover_ll = (LinearLayout) findViewById(R.id.contact_relationship_lover_ll);
		friends_ll = (LinearLayout) findViewById(R.id.contact_relationship_friends_ll);
		otherfriends_ll = (LinearLayout) findViewById(R.id.contact_relationship_otherfriends_ll);

		own = (ImageView) findViewById(R.id.contact_relationship_own);
		father = (ImageView) findViewById(R.id.contact_relationship_father);
		mother = (ImageView) findViewById(R.id.contact_relationship_mother);
		sons = (ImageView) findViewById(R.id.contact_relationship_sons);
		lover = (ImageView) findViewById(R.id.contact_relationship_lover);
		friends = (ImageView) findViewById(R.id.contact_relationship_friends);
		otherfriends = (ImageView) findViewById(R.id.contact_relationship_otherfriends);
	}

	public void initListener() {
		back.setOnClickListener(this);
		own_ll.setOnClickListener(this);
		father_ll.setOnClickListener(this);
		mother_ll.setOnClickListener(this);
		sons_ll.setOnClickListener(this);
		lover_ll.setOnClickListener(this);
		friends_ll.setOnClickListener(this);
		otherfriends_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.contact_relationship_own_ll:
			// With hasOwn true and a different current selection, a toast is shown and the method
			// returns before finishWithResult, so the screen stays open. Tapping own while own is
			// already selected passes through and finishes.
			if (selectedRelationship != Relationship.own && hasOwn) {
				ToastWrapper.showText("不能重复添加");
				return;
			}
			selectedRelationship = Relationship.own;
			checkRelationship(R.id.contact_relationship_own);
			
			break;
		case R.id.contact_relationship_father_ll:
			selectedRelationship = Relationship.father;
			checkRelationship(R.id.contact_relationship_father);
			
			break;
		case R.id.contact_relationship_mother_ll:
			selectedRelationship = Relationship.mother;
			checkRelationship(R.id.contact_relationship_mother);
			
			break;
		case R.id.contact_relationship_sons_ll:
			selectedRelationship = Relationship.sons;
			checkRelationship(R.id.contact_relationship_sons);
			
			break;
		case R.id.contact_relationship_lover_ll:
			selectedRelationship = Relationship.lover;
			checkRelationship(R.id.contact_relationship_lover);
			
			break;
		case R.id.contact_relationship_friends_ll:
			selectedRelationship = Relationship.friends;
			checkRelationship(R.id.contact_relationship_friends);
			
			break;
		case R.id.contact_relationship_otherfriends_ll:
			selectedRelationship = Relationship.otherFriends;
			checkRelationship(R.id.contact_relationship_otherfriends);
			
			break;

		// The back title view lands here and still finishes, returning the unchanged selection.
		default:
			break;
		}
		finishWithResult();
	}

	/**
	 * Shows only the ImageView whose id equals id and hides the rest with INVISIBLE, which keeps
	 * their layout space. An id that matches none hides all seven.
	 */
	public void checkRelationship(int id) {
		for (View v : viewContainer) {
			if (v.getId() == id) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void finishWithResult() {
		Intent intent = new Intent();
		// The mark from toString is the value that fromString parses, so the caller can rebuild
		// the enum from this extra.
		intent.putExtra(INTENT_RELATIONSHIP, selectedRelationship.toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Each value carries a display mark, which is also its serialized form in intent extras.
	 */
	public enum Relationship {
		own("本人"), father("爸爸"), mother("妈妈"), sons("子女"), lover("爱人"), friends("朋友"), otherFriends(
				"其他亲友");

		private String mark;

		private Relationship(String mark) {
			this.mark = mark;
		}

		/**
		 * Returns the mark rather than the constant name. fromString relies on this, so changing
		 * it would break parsing of both the incoming and the returned extras.
		 */
		@Override
		public String toString() {
			return mark;
		}

		/**
		 * Returns one-character short text. friends and otherFriends give the same text, so this
		 * result cannot be mapped back to a single value.
		 */
		public String toString2() {
			String markOther = "";
			switch (this) {
			case own:
				markOther = "本";
				break;
			case father:
				markOther = "爸";
				break;
			case mother:
				markOther = "妈";
				break;
			case sons:
				markOther = "子";
				break;
			case lover:
				markOther = "亲";
				break;
			case friends:
				markOther = "友";
				break;
			case otherFriends:
				markOther = "友";
				break;
			default:
				break;
			}
			return markOther;
		}
		
		/**
		 * Each result is the value's mark preceded by one shared prefix.
		 */
		public String toString3() {
			String markOther = "";
			switch (this) {
			case own:
				markOther = "患者的本人";
				break;
			case father:
				markOther = "患者的爸爸";
				break;
			case mother:
				// mother's own text
				markOther = "患者的妈妈";
				break;
			case sons:
				markOther = "患者的子女";
				break;
			case lover:
				markOther = "患者的爱人";
				break;
			case friends:
				markOther = "患者的朋友";
				break;
			case otherFriends:
				markOther = "患者的其他亲友";
				break;
			default:
				break;
			}
			return markOther;
		}

		/**
		 * Searches values in order and compares marks case-insensitively. A null mark matches
		 * nothing, since equalsIgnoreCase returns false for null.
		 */
		public static Relationship fromString(String mark) {
			for (Relationship relationship : Relationship.values()) {
				if (relationship.mark.equalsIgnoreCase(mark)) {
					return relationship;
				}
			}
			// Reached for null or unknown marks; there is no fallback value.
			throw new RuntimeException();
		}
	}

	@Override
	public void onBackPressed() {
		// Sets the result before super.onBackPressed, so the caller gets RESULT_OK with the
		// current selection rather than the default cancelled result.
		finishWithResult();
		super.onBackPressed();
	}
	
	
	
}
