// Stand-in for ActiveAndroid (com.activeandroid, not served on Maven Central): the database name,
// the model classes and the type serializers that ActiveAndroid.initialize sets up.
package com.activeandroid;

import android.content.Context;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the context, the database name, the model classes and the serializer classes that
 * Cache.initialize reads.
 */
public final class Configuration {
    final Context context;
    final String databaseName;
    final List<Class<? extends Model>> modelClasses;
    final List<Class<? extends TypeSerializer>> typeSerializers;

    private Configuration(Builder builder) {
        context = builder.context;
        databaseName = builder.databaseName;
        modelClasses = builder.modelClasses;
        typeSerializers = builder.typeSerializers;
    }

    public static class Builder {
        private final Context context;
        /**
         * Only values set on this builder count here, whereas ActiveAndroid also reads them from
         * the manifest's meta-data.
         */
        private String databaseName = "Application.db";
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();
        private final List<Class<? extends TypeSerializer>> typeSerializers = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        @SafeVarargs
        public final Builder addTypeSerializers(Class<? extends TypeSerializer>... classes) {
            typeSerializers.addAll(Arrays.asList(classes));
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
