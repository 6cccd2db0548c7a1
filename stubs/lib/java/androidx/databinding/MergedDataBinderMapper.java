// Stand-in for androidx.databinding.MergedDataBinderMapper of the data-binding runtime (not served
// here): asks each added mapper in turn, and adds the mappers each one depends on.
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MergedDataBinderMapper extends DataBinderMapper {
    private final Set<Class<? extends DataBinderMapper>> classes = new HashSet<>();
    private final List<DataBinderMapper> mappers = new ArrayList<>();

    public void addMapper(DataBinderMapper mapper) {
        if (classes.add(mapper.getClass())) {
            mappers.add(mapper);
            for (DataBinderMapper dep : mapper.collectDependencies()) {
                addMapper(dep);
            }
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // The library's mapper, after a miss, loads any mappers named through addMapper(String)
        // and tries again; this stub has no such names and returns null at once. Its other lookups
        // do the same.
        for (DataBinderMapper m : mappers) {
            ViewDataBinding b = m.getDataBinder(bindingComponent, view, layoutId);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        for (DataBinderMapper m : mappers) {
            ViewDataBinding b = m.getDataBinder(bindingComponent, view, layoutId);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (DataBinderMapper m : mappers) {
            int id = m.getLayoutId(tag);
            if (id != 0) {
                return id;
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        for (DataBinderMapper m : mappers) {
            String s = m.convertBrIdToString(id);
            if (s != null) {
                return s;
            }
        }
        return null;
    }
}
