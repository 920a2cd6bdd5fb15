/*
 * A filter panel, hidden by default, with three single-choice groups of ChooseTextView options:
 * sort order, difficulty and price. setIsClick keeps exactly one option per group marked, starting
 * with the first of each. The confirm button turns each group's marked index into a code, hides
 * the panel, restores the toggle button's look and passes the three codes to the
 * OnMakeSureClickListener. toggle shows or hides the panel and records the image button and button
 * that confirm later resets.
 */
package lu.jalvinor.phone.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import lu.jalvinor.phone.R;

//排序筛选
public class ScreenOrderMenu extends RelativeLayout {

	/**
	 * Set only by toggle; the confirm handler resets these, so toggle must have run before confirm
	 * is pressed.
	 */
	private Button button;
	private ImageButton imageButton;
	/**
	 * The array sizes match the option views looked up in initview: three, four and three.
	 */
	private ChooseTextView[] order = new ChooseTextView[3];
	private ChooseTextView[] difficulty = new ChooseTextView[4];
	private ChooseTextView[] price = new ChooseTextView[3];
	private Button order_sure_btn;
	private View orderBottomView;
	private OnMakeSureClickListener listener;

	public ScreenOrderMenu(Context context) {
		super(context);
		initview(context);
	}

	public ScreenOrderMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	public ScreenOrderMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initview(context);
	}

	// 初始化view
	private void initview(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_screen_order, this);
		setVisibility(GONE);
		// 排序顺序
		order[0] = (ChooseTextView) findViewById(R.id.order_type_new);
		order[1] = (ChooseTextView) findViewById(R.id.order_type_score);
		order[2] = (ChooseTextView) findViewById(R.id.order_type_hot);
		// 课程难度
		difficulty[0] = (ChooseTextView) findViewById(R.id.difficulty_type_all);
		difficulty[1] = (ChooseTextView) findViewById(R.id.difficulty_type_junior);
		difficulty[2] = (ChooseTextView) findViewById(R.id.difficulty_type_middle);
		difficulty[3] = (ChooseTextView) findViewById(R.id.difficulty_type_senior);
		// 是否收费
		price[0] = (ChooseTextView) findViewById(R.id.price_type_all);
		price[1] = (ChooseTextView) findViewById(R.id.price_type_no);
		price[2] = (ChooseTextView) findViewById(R.id.price_type_yes);
		
		order_sure_btn=(Button) findViewById(R.id.order_sure_btn);
		
		// Selects the first option in each group, so every group starts with exactly one marked
		// choice.
		setIsClick(0, order);
		setIsClick(0, difficulty);
		setIsClick(0, price);
		orderBottomView=findViewById(R.id.order_bottom_view);
		// 按照上面的分类成为按钮点击事件处理
		order[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setIsClick(0, order);		
			}
		});
		order[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				setIsClick(1, order);
			}
		});
		order[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setIsClick(2, order);
				
			}
		});
		difficulty[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setIsClick(0, difficulty);
				
			}
		});
		difficulty[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setIsClick(1, difficulty);
			}
		});
		difficulty[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setIsClick(2, difficulty);
			}
		});
		difficulty[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setIsClick(3, difficulty);
			}
		});
		price[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setIsClick(0, price);
			}
		});
		price[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setIsClick(1, price);
			}
		});
		price[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				setIsClick(2, price);
			}
		});
		order_sure_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
				int orderC = 0;
				int difficultyC = 0;
				int priceC = 0;
				// The sort code is the index plus one: newest 1, score 2, hot 3.
				for (int i = 0; i < order.length; i++) {
					if (order[i].getIsClick() == 1) {
						orderC = i + 1;
					}
				}
				// The difficulty code is the index minus one: all -1, junior 0, middle 1, senior
				// 2. The zero default is never kept, because one option is always marked.
				for (int i = 0; i < difficulty.length; i++) {
					if (difficulty[i].getIsClick() == 1) {
						difficultyC = i - 1;

					}
				}
				// The price code is the index itself: all 0, no 1, yes 2.
				for (int i = 0; i < price.length; i++) {
					if (price[i].getIsClick() == 1) {
						priceC = i;
					}
				}
				setVisibility(GONE);
				imageButton.setImageResource(R.drawable.icon_all_coursecategory);
				button.setTextColor(Color.parseColor("#666666"));
				// Called directly, so setMakeSureClickListener must be called before the confirm
				// button is pressed.
				listener.onMakeSureClick(orderC, difficultyC, priceC);
			}
		});
	}

	// 选中样式
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setIsClick(int i, ChooseTextView[] choose) {
		// Gives choose[i] flag 1, red text and a red border, and every other entry flag 0, grey
		// text and a plain border. An i outside the array leaves all entries unmarked.
		// setBackground needs API 16, hence the JELLY_BEAN target.
		Drawable drawable;
		for (int j = 0; j < choose.length; j++) {
			if (j == i) {
				choose[j].setIsClick(1);
				choose[j].setTextColor(Color.parseColor("#ce3a46"));
				drawable = getResources().getDrawable(R.drawable.btn_red_border);
			} else {
				choose[j].setIsClick(0);
				choose[j].setTextColor(Color.parseColor("#666666"));
				drawable = getResources().getDrawable(R.drawable.border_edit_line);
				
			}
			choose[j].setBackground(drawable);
		}
	}

	// 是否显示
	public int isShow() {
		// Returns 1 when VISIBLE and 0 otherwise; toggle compares the result against 1.
		if (getVisibility() == VISIBLE) {
			return 1;
		} else {
			return 0;
		}
	}

	// 显示或隐藏菜单
	public void toggle(ImageButton imgBtn, Button btn) {
		// Stores the two controls so the confirm handler can restore their closed look later.
		imageButton = imgBtn;
		button = btn;
		if (isShow() == 1) {
			setVisibility(GONE);
			imgBtn.setImageResource(R.drawable.icon_all_coursecategory);
			btn.setTextColor(Color.parseColor("#666666"));
		} else {
			// Opening switches to the _b icon and red text, while closing restores the default
			// icon and grey text.
			setVisibility(VISIBLE);
			imgBtn.setImageResource(R.drawable.icon_all_coursecategory_b);
			btn.setTextColor(Color.parseColor("#ce3a46"));
		}
	}

	/**
	 * Exposes the bottom area so callers can attach their own handling, since no listener is set
	 * on it here.
	 */
	public View getOrderBottomView() {
		return orderBottomView;
	}

	public void setMakeSureClickListener(OnMakeSureClickListener listener) {
		this.listener = listener;
	}

	public interface OnMakeSureClickListener {
		public void onMakeSureClick(int orderC, int difficultyC, int priceC);
	}
}
