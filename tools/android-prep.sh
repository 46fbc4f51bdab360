#!/usr/bin/env bash
# Android resource/AAR step for a Maven build (called by maven-antrun-plugin in generate-sources).
#  1. unzips every AAR listed (in Maven order) in $BUILD/aars.txt into $BUILD/aar/NNN-name/
#     (AARs that still reference android.support.* are jetified first, like Gradle's enableJetifier)
#  2. rewrites AAPT2-only resource syntax so that aapt v1 accepts it
#  3. unzips each AAR's classes.jar and libs/*.jar into target/classes (compile + test class path)
#  4. runs aapt: R.java for the app package and every library package, plus $BUILD/resources.ap_
#  5. writes com/android/tools/test_config.properties for Robolectric into target/test-classes
# Usage: android-prep.sh BASEDIR BUILD_DIR CLASSES_DIR TEST_CLASSES_DIR JETIFIER_CLASSPATH
set -euo pipefail
BASEDIR=$1 BUILD=$2 CLASSES=$3 TEST_CLASSES=$4 JETIFIER_CP=$5
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
needs_jetifier() {  # $1: unpacked AAR; true if its classes, manifest or res XML still mention android.support
  local n
  n=$({ unzip -p "$1/classes.jar"; cat "$1/AndroidManifest.xml"; find "$1" -path "$1/res/*" -name '*.xml' -exec cat {} +; } 2>/dev/null \
      | grep -ac 'android[/.]support[/.]' || true)
  [ "${n:-0}" -gt 0 ]
}

# up to date? (inputs: AAR list, manifest, app res/assets, these tools)
STAMP=$BUILD/android-prep.stamp
if [ -f "$STAMP" ] && [ -f "$TEST_CLASSES/com/android/tools/test_config.properties" ] && [ -z "$(find "$BUILD/aars.txt" \
     "$MANIFEST" "$BASEDIR/tools" "$BASEDIR/src/main/res" "$BASEDIR/src/main/assets" -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  echo "android-prep: up to date"; exit 0
fi
rm -f "$STAMP"
rm -rf "$BUILD/aar" "$BUILD/jetified" "$BUILD/generated-sources/r"
mkdir -p "$BUILD/aar" "$BUILD/jetified" "$BUILD/generated-sources/r" "$CLASSES" "$TEST_CLASSES/com/android/tools"

# 1. unzip (list is ':'-separated, written by dependency:build-classpath -Dmdep.includeTypes=aar)
i=0; jetify_args=()
for aar in $(tr ':' ' ' < "$BUILD/aars.txt"); do
  i=$((i+1)); d=$BUILD/aar/$(printf %03d $i)-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  case "$(pkg_of "$d/AndroidManifest.xml")" in androidx.*|com.google.android.material*) continue;; esac  # never jetified (as in AGP)
  if needs_jetifier "$d"; then jetify_args+=("$aar" "$BUILD/jetified/$(basename "$d").aar"); fi
done
if [ ${#jetify_args[@]} -gt 0 ]; then
  java -cp "$JETIFIER_CP" "$BASEDIR/tools/Jetify.java" "${jetify_args[@]}"
  for ((k=1; k<${#jetify_args[@]}; k+=2)); do
    out=${jetify_args[$k]}; d=$BUILD/aar/$(basename "$out" .aar)
    echo "jetified $(basename "$d")"; rm -rf "$d"; unzip -q -o "$out" -d "$d"
  done
fi

# 2. aapt v1 does not know <id name=.../>, format= on android: attrs in declare-styleable,
#    or forward references to ids declared later with @+id
find "$BUILD/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
find "$BUILD/aar" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

# 3. library classes onto the class path
for d in "$BUILD"/aar/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES"; done
done

# 4. aapt: app res first (highest priority), then the AARs in Maven order; R for every library package
res_args=(); pkgs=()
[ -d "$BASEDIR/src/main/res" ] && res_args+=(-S "$BASEDIR/src/main/res")
for d in "$BUILD"/aar/*/; do
  [ -d "${d}res" ] && res_args+=(-S "${d}res")
  [ -s "${d}R.txt" ] && pkgs+=("$(pkg_of "${d}AndroidManifest.xml")")
done
assets=(); [ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" "${assets[@]}" \
  -J "$BUILD/generated-sources/r" --extra-packages "$extra" -F "$BUILD/resources.ap_"

# 5. Robolectric build-system API (read by RobolectricTestRunner / DefaultManifestFactory)
PKG=$(pkg_of "$MANIFEST")
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$PKG
EOF
touch "$STAMP"
