#!/usr/bin/env bash
# Called by Maven (initialize): fetches the androidx AARs and jars below without transitives, puts their
# classes on the class paths, and links src/main/res with the AARs' resources into target/app.apk with aapt.
set -eu
repo=$1; t=target; mkdir -p $t/aar $t/gen $t/classes $t/test-classes
fw=$t/android-all-14; res=() pkgs=()
get() { # group artifact version type: sets f to the file in the local repository, fetching it if missing
  f=$repo/${1//.//}/$2/$3/$2-$3.$4
  [ -f "$f" ] || mvn -q -Dmaven.repo.local="$repo" dependency:get -Dartifact="$1:$2:$3:$4" -Dtransitive=false
}
while read -r dir type g v as; do
  for a in $as; do
    get "$g" "$a" "$v" "$type"
    if [ "$type" = jar ]; then unzip -qo "$f" -d $t/$dir; continue; fi
    d=$t/aar/$g.$a; rm -rf "$d"; unzip -qo "$f" -d "$d"
    unzip -qo "$d/classes.jar" -d $t/$dir
    [ -d "$d/res" ] || continue
    sed -i -E 's/<id name=/<item type="id" name=/' "$d"/res/values/values.xml 2>/dev/null || true
    res+=(-S "$d/res"); pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done <<'LIST'
classes aar androidx.activity 1.9.3 activity activity-compose activity-ktx
classes aar androidx.compose.runtime 1.7.6 runtime-android runtime-saveable-android
classes aar androidx.compose.ui 1.7.6 ui-android ui-geometry-android ui-graphics-android ui-text-android ui-unit-android ui-util-android
classes aar androidx.compose.foundation 1.7.6 foundation-android foundation-layout-android
classes aar androidx.compose.animation 1.7.6 animation-android animation-core-android
classes aar androidx.compose.material3 1.3.1 material3-android
classes aar androidx.compose.material 1.7.0 material-ripple-android
classes aar androidx.compose.material 1.6.0 material-icons-core-android
classes aar androidx.core 1.13.1 core core-ktx
classes aar androidx.annotation 1.4.1 annotation-experimental
classes aar androidx.lifecycle 2.8.3 lifecycle-runtime-android lifecycle-runtime-ktx-android lifecycle-runtime-compose-android lifecycle-viewmodel-android lifecycle-viewmodel-savedstate lifecycle-livedata-core
classes aar androidx.savedstate 1.2.1 savedstate savedstate-ktx
classes aar androidx.arch.core 2.2.0 core-runtime
classes aar androidx.emoji2 1.3.0 emoji2
classes aar androidx.customview 1.0.0 customview-poolingcontainer
classes aar androidx.graphics 1.0.1 graphics-path
classes aar androidx.tracing 1.0.0 tracing
classes aar androidx.autofill 1.0.0 autofill
classes aar androidx.interpolator 1.0.0 interpolator
classes aar androidx.versionedparcelable 1.1.1 versionedparcelable
classes jar androidx.annotation 1.8.1 annotation-jvm
classes jar androidx.arch.core 2.2.0 core-common
classes jar androidx.collection 1.4.4 collection-jvm
classes jar androidx.lifecycle 2.8.3 lifecycle-common-jvm
classes jar androidx.concurrent 1.1.0 concurrent-futures
classes jar com.google.guava 1.0 listenablefuture
classes jar org.jetbrains.kotlinx 1.7.3 kotlinx-coroutines-android kotlinx-coroutines-core-jvm
test-classes aar androidx.compose.ui 1.7.6 ui-test-android ui-test-junit4-android
test-classes aar androidx.test 1.5.0 core runner
test-classes aar androidx.test 1.0.1 annotation
test-classes aar androidx.test 1.8.0 monitor
test-classes aar androidx.test.ext 1.1.5 junit
test-classes aar androidx.test.espresso 3.5.0 espresso-core espresso-idling-resource
test-classes aar androidx.test.services 1.4.2 storage
test-classes jar org.jetbrains.kotlinx 1.7.3 kotlinx-coroutines-test-jvm
LIST
# aapt 1 cannot read android-all 15's resource table, and Debian's framework-res lacks android:lStar.
if [ ! -f $fw/resources.arsc ]; then
  get org.robolectric android-all 14-robolectric-10818077 jar
  unzip -qo "$f" resources.arsc AndroidManifest.xml -d $fw
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $fw -F $t/app.apk -J $t/gen \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --custom-package androidx.core
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
