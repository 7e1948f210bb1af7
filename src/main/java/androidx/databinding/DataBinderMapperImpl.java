package androidx.databinding;

/**
 * Written by the data-binding compiler in a normal build; DataBindingUtil creates it by this name. It merges the
 * app's mapper with the adapters library's one (which the app mapper also lists among its dependencies).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.meldero.am.tws.DataBinderMapperImpl());
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
