// Stand-in for androidx.databinding.DataBinderMapperImpl, the app-level mapper that the
// data-binding compiler normally generates (it does not run here: no Gradle plugin).
// DataBindingUtil uses it; it loads the app module's mapper by its class name.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    static final String MAPPER_DO_APP = "br.com.evtetix.passenger.drivermachine.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(MAPPER_DO_APP).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("data-binding mapper not found: " + MAPPER_DO_APP, e);
        }
    }
}
