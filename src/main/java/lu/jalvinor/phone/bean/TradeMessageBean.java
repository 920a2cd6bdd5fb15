package lu.jalvinor.phone.bean;

/**
 * One trade record of an account; money and account_remain are in fen, type 0 in, 1 out.
 */
public class TradeMessageBean {

    int money;
    int type;
    String operation_time;
    String remark;
    int account_remain;// 交易后余额

    public int getMoney() {
        return money;
    }

    public int getType() {
        return type;
    }

    public String getOperation_time() {
        return operation_time;
    }

    public String getRemark() {
        return remark;
    }

    public int getAccount_remain() {
        return account_remain;
    }
}
