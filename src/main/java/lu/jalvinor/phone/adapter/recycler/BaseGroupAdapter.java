/*
 * Keeps items in a list in display order and group headers in a HashMap by key. getItemCount
 * depends on the list alone, so headers take no positions of their own. Subclasses bind rows using
 * getItem(position) and getHeader(key).
 */
package lu.jalvinor.phone.adapter.recycler;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组列表的适配器基类：条目按顺序放在一个列表里，组头按组的 key 放在一张表里，
 * 子类用 getItem 取条目、用 getHeader 取条目所在组的组头。
 *
 * @param <T> 条目
 * @param <K> 组的 key
 * @param <H> 组头
 */
public abstract class BaseGroupAdapter<T, K, H, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> list = new ArrayList<T>();
    private Map<K, H> headers = new HashMap<K, H>();

    /**
     * 直接使用传入的列表，之后对它的增删在 notify 后就会显示出来
     */
    public void setList(List<T> list) {
        // Replaces the reference without copying, so later calls to addAll and setItem change the
        // caller's list.
        this.list = list;
    }

    public void addAll(Collection<? extends T> items) {
        // Neither this nor setItem, put or putAll notifies the RecyclerView. The caller must call
        // a notify method afterwards.
        list.addAll(items);
    }

    public void setItem(int position, T item) {
        list.set(position, item);
    }

    public T getItem(int position) {
        return list.get(position);
    }

    public void put(K key, H header) {
        headers.put(key, header);
    }

    public void putAll(Map<? extends K, ? extends H> map) {
        headers.putAll(map);
    }

    /**
     * Returns null for a key with no header. A null key is accepted, because HashMap allows one.
     */
    public H getHeader(K key) {
        return headers.get(key);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
