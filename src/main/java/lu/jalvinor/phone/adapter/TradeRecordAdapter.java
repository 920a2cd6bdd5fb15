/*
 * Turns each TradeMessageBean in the list into a row with an in/out icon and label, a signed
 * amount, the time, the remark and the balance. Both amounts arrive as counts of hundredths and
 * are split into whole, tenths and hundredths digits for display. Each bean's own type picks the
 * inflow or outflow styling for its row. The type given to the constructor picks one balance label
 * for the whole list. getView builds and fills a new row on each call.
 */
package lu.jalvinor.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lu.jalvinor.phone.R;
import lu.jalvinor.phone.bean.TradeMessageBean;

public class TradeRecordAdapter extends BaseAdapter {

    List<TradeMessageBean> list;
    Context context;
    /**
     * 0 labels every balance as the collection account; any other value uses the cash account
     * label.
     */
    int type = 0;

    public TradeRecordAdapter(Context context, List<TradeMessageBean> list, int type) {
        super();
        this.context = context;
        this.list = list;
        this.type = type;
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
        // Ids come from the bean's hashCode, so two beans with equal hashes get the same id.
        return list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        TradeMessageBean bean = list.get(position);
        View view = View.inflate(context, R.layout.item_trade_record, null);
        holder.trade_record_img = (ImageView) view
                .findViewById(R.id.trade_record_img);
        // 类型
        holder.trade_record_type = (TextView) view
                .findViewById(R.id.trade_record_type);
        // 金额
        holder.trade_money = (TextView) view.findViewById(R.id.trade_money);
        // 时间
        holder.trade_time = (TextView) view.findViewById(R.id.trade_time);
        // 内容详情
        holder.trade_message = (TextView) view.findViewById(R.id.trade_message);
        // 金额余额类型
        holder.cash_text = (TextView) view.findViewById(R.id.cash_text);
        // Splits the amount into digits: 1234 gives yuan 12, jiao 3 and fen 4, shown as 12.34.
        // 1205 gives 12.05, because a zero jiao still prints.
        int yuan = (int) Math.floor(bean.getMoney() / 100);
        int jiao = (int) Math
                .floor((bean.getMoney() - yuan * 100) / 10);
        int fen = (int) Math.floor((bean.getMoney() - yuan * 100 - jiao * 10));
        // 设置交易金额后面的类型 转入转出 0：转入 ，1：转出
        if (bean.getType() == 0) {
            holder.trade_record_img.setImageResource(R.drawable.icon_roll_in);
            holder.trade_record_type.setText("转入");
            holder.trade_money.setText("+" + yuan + "." + jiao
                    + "" + fen+"元");
            holder.trade_money.setTextColor(Color.parseColor("#37b52d"));
        } else {
            holder.trade_record_img.setImageResource(R.drawable.icon_roll_out);
            holder.trade_record_type.setText("转出");
            holder.trade_money.setText("-" + yuan + "." + jiao
                    + "" + fen+"元");
            holder.trade_money.setTextColor(Color.parseColor("#f55a15"));
        }
        holder.trade_time.setText(bean.getOperation_time());
        holder.trade_message.setText(bean.getRemark());

        //账户余金额
        int now_yuan = (int) Math.floor(bean.getAccount_remain() / 100);
        // The same digit split is applied to the balance, which is printed without the currency
        // suffix.
        int now_jiao = (int) Math
                .floor((bean.getAccount_remain() - now_yuan * 100) / 10);
        int now_fen = (int) Math.floor((bean.getAccount_remain() - now_yuan * 100 - now_jiao * 10));
        // The adapter-wide type, not the bean's, picks the balance label.
        if (type == 0) {
            holder.cash_text.setText("代收账户余额:" + now_yuan + "." + now_jiao + now_fen);
        } else {
            holder.cash_text.setText("现金账户余额:" + now_yuan + "." + now_jiao + now_fen);
        }
        return view;
    }

    /**
     * Holds the looked-up views for one row; it lives only inside getView.
     */
    public class ViewHolder {
        ImageView trade_record_img;
        TextView trade_record_type;
        TextView trade_money;
        TextView trade_time;
        TextView trade_message;
        TextView cash_text;
    }
}
