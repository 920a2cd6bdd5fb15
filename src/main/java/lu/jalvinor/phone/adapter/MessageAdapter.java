/*
 * Renders a message list with two row layouts chosen by each entry's type. Type 1 is an
 * application card whose fields come from splitting the content on single spaces. Every other type
 * is a notice row whose icon, label and colour depend on the type, with the content shown whole.
 * Each row is inflated fresh, and its holder is used only while that row is being filled.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.MessageBean;

public class MessageAdapter extends BaseAdapter {
    private List<MessageBean> list;
    private Context context;

    public MessageAdapter(Context context, List<MessageBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        MessageBean bean = list.get(position);
        // Type 1 uses item_message_a. Every other type, including values outside 2 to 13, uses
        // item_message_b.
        if (bean.getType() == 1) {
            view = View.inflate(context, R.layout.item_message_a, null);
            ViewHoldera viewHolderA = new ViewHoldera();
            viewHolderA.matype = (TextView) view.findViewById(R.id.message_type);
            viewHolderA.maname = (TextView) view.findViewById(R.id.message_name);
            viewHolderA.magender = (TextView) view.findViewById(R.id.messsage_gender);
            viewHolderA.maage = (TextView) view.findViewById(R.id.message_age);
            viewHolderA.maexpection = (TextView) view.findViewById(R.id.message_expection);
            viewHolderA.maschool = (TextView) view.findViewById(R.id.message_school);
            viewHolderA.mamajor = (TextView) view.findViewById(R.id.message_major);
            viewHolderA.matime = (TextView) view.findViewById(R.id.message_time);

            // name 性别 age itd+major school
            String contents[] = bean.getContent().split(" ");
            // The content needs at least six space-separated parts, or the indexes below throw
            // ArrayIndexOutOfBoundsException. Double spaces produce empty parts, which count
            // toward the six. For example, "A 男 21 X Y Z" puts A in the name, 21 in the age, X in
            // the expectation, Y in the school and Z in the major.
            viewHolderA.maname.setText(contents[0]);
            // Only the exact token "男" takes this branch. Any other second part is shown as "女".
            if (contents[1].equals("男")) {
                Drawable gender_bg = context.getResources().getDrawable(R.drawable.icon_grade_nan);
                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first. Without bounds the icon would not appear.
                gender_bg.setBounds(0, 0, gender_bg.getMinimumWidth(), gender_bg.getMinimumHeight());
                viewHolderA.magender.setCompoundDrawables(gender_bg, null, null, null);
                viewHolderA.magender.setText("男");
            } else {
                Drawable gender_bg = context.getResources().getDrawable(R.drawable.icon_grade_nan);
                gender_bg.setBounds(0, 0, gender_bg.getMinimumWidth(), gender_bg.getMinimumHeight());
                viewHolderA.magender.setCompoundDrawables(gender_bg, null, null, null);
                viewHolderA.magender.setText("女");
            }
            viewHolderA.maage.setText(contents[2]);
            viewHolderA.maexpection.setText(contents[3]);
            viewHolderA.maschool.setText(contents[4]);
            viewHolderA.mamajor.setText(contents[5]);
            viewHolderA.matime.setText(bean.getMsgTime());
        } else {
            view = View.inflate(context, R.layout.item_message_b, null);
            ViewHolderb viewHolderB = new ViewHolderb();
            viewHolderB.mbtype = (TextView) view.findViewById(R.id.message_type);
            viewHolderB.mbcontent = (TextView) view.findViewById(R.id.message_content);
            viewHolderB.mbtime = (TextView) view.findViewById(R.id.message_time);

            // Three icons serve all notice types: one for types 2 to 7, 9 and 10, the assess icon
            // for type 8, and the money icon for types 11 to 13.
            Resources res = context.getResources();
            Drawable inform_bg = res.getDrawable(R.drawable.icon_message_inform);
            Drawable money_bg = res.getDrawable(R.drawable.icon_message_getmoney);
            Drawable assess_bg = res.getDrawable(R.drawable.icon_message_assess);
            inform_bg.setBounds(0, 0, inform_bg.getMinimumWidth(), inform_bg.getMinimumHeight());
            money_bg.setBounds(0, 0, money_bg.getMinimumWidth(), money_bg.getMinimumHeight());
            assess_bg.setBounds(0, 0, assess_bg.getMinimumWidth(), assess_bg.getMinimumHeight());

            // Each case sets icon, label and colour together. Types 2 to 7, 9 and 10 share one
            // colour, type 8 has its own, and types 11 to 13 share a third. A type outside 2 to 13
            // matches no case, so the label keeps the layout's own text, icon and colour.
            switch (bean.getType()) {
                case 2:
                    viewHolderB.mbtype.setCompoundDrawables(inform_bg, null, null, null);
                    viewHolderB.mbtype.setText("申请成功");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#e56d43"));
                    break;
                case 3:
                    viewHolderB.mbtype.setCompoundDrawables(inform_bg, null, null, null);
                    viewHolderB.mbtype.setText("确认通知");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#e56d43"));
                    break;
                case 4:
                    viewHolderB.mbtype.setCompoundDrawables(inform_bg, null, null, null);
                    viewHolderB.mbtype.setText("结课通知");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#e56d43"));
                    break;
                case 5:
                    viewHolderB.mbtype.setCompoundDrawables(inform_bg, null, null, null);
                    viewHolderB.mbtype.setText("待定通知");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#e56d43"));
                    break;
                case 6:
                    viewHolderB.mbtype.setCompoundDrawables(inform_bg, null, null, null);
                    viewHolderB.mbtype.setText("取消通知");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#e56d43"));
                    break;
                case 7:
                    viewHolderB.mbtype.setCompoundDrawables(inform_bg, null, null, null);
                    viewHolderB.mbtype.setText("申请失败");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#e56d43"));
                    break;
                case 8:
                    viewHolderB.mbtype.setCompoundDrawables(assess_bg, null, null, null);
                    viewHolderB.mbtype.setText("新评价");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#3f5da1"));
                    break;
                case 9:
                    viewHolderB.mbtype.setCompoundDrawables(inform_bg, null, null, null);
                    viewHolderB.mbtype.setText("空余名额");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#e56d43"));
                    break;
                case 10:
                    viewHolderB.mbtype.setCompoundDrawables(inform_bg, null, null, null);
                    viewHolderB.mbtype.setText("处理通知");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#e56d43"));
                    break;
                case 11:
                    viewHolderB.mbtype.setCompoundDrawables(money_bg, null, null, null);
                    viewHolderB.mbtype.setText("代收账户转入");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#ee9123"));
                    break;
                case 12:
                    viewHolderB.mbtype.setCompoundDrawables(money_bg, null, null, null);
                    viewHolderB.mbtype.setText("现金账户转入");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#ee9123"));
                    break;
                case 13:
                    viewHolderB.mbtype.setCompoundDrawables(money_bg, null, null, null);
                    viewHolderB.mbtype.setText("系统提现");
                    viewHolderB.mbtype.setTextColor(Color.parseColor("#ee9123"));
                    break;
            }
            // Notice rows show the content whole, unlike type 1, which splits it.
            viewHolderB.mbcontent.setText(bean.getContent());

            viewHolderB.mbtime.setText(bean.getMsgTime());
        }
        return view;
    }

    /**
     * Views of an application card. It is filled once per getView call and not stored on the row,
     * so reused rows never read stale references.
     */
    public class ViewHoldera {
        TextView matype;// 类型

        TextView maname;// 学生名
        TextView magender;// 性别
        TextView maage;// 年龄
        TextView maexpection;// ITD
        TextView maschool;// 学校
        TextView mamajor;// 专业
        TextView matime;// 申请时间
    }

    /**
     * Views of a notice row. mbcontent and mbtime are filled for every type, while mbtype is set
     * only for types 2 to 13.
     */
    public class ViewHolderb {
        TextView mbtype;// 类型
        TextView mbcontent;// 内容
        TextView mbtime;// 时间
    }

}
