/*
 * Maps list items to view-type codes: getTypeAt hands a non-null item to the subclass's
 * resolveType, and getTypeOf looks up a layout key in a sparse table.
 */
package adapter.types;

import android.util.SparseIntArray;

import java.util.List;

/**
 * 根据数据项解析出对应的条目类型
 */
public abstract class ItemTypeMapper<T> {
    private android.util.SparseIntArray viewTypes = new SparseIntArray();

    protected abstract int resolveType(T t);

    // 数据项为空时返回 -255
    public final int getTypeAt(List<T> data, int index) {
        T t = data.get(index);
        return t != null ? resolveType(t) : -255;
    }

    // 未找到对应值时返回 -404
    public final int getTypeOf(int layout) {
        return viewTypes.get(layout, -404);
    }

}
