#!/usr/bin/env bash
# generate-sources step (called by exec-maven-plugin):
#  1. every unpacked AAR's classes.jar and libs/*.jar -> target/classes (so kotlinc, javac and surefire see them)
#  2. aapt: app res + every AAR's res -> target/resources.ap_, R.java of the app and of each AAR package,
#     compiled into target/classes
#  3. com/android/tools/test_config.properties for Robolectric (binary resources from resources.ap_)
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${AAPT:=aapt}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
AARS=$TARGET/aars; CLASSES=$TARGET/classes; GEN=$TARGET/generated-sources/r
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml; RES=$BASEDIR/src/main/res; ASSETS=$BASEDIR/src/main/assets
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$CLASSES" "$GEN"

# unpack each AAR once; (re)copy all AAR jars into target/classes when any changed or after a clean
ATTRS=$TARGET/framework-attrs.txt   # android:attr names that Debian's framework-res (API 29) knows
[ -s "$ATTRS" ] || "$AAPT" dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([^:]*\):.*#\1#p' | sort -u > "$ATTRS"
need=0; [ -f "$CLASSES/.aar-classes" ] || need=1
for aar in "$AARS"/*.aar; do
  d=${aar%.aar}
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    rc=0; unzip -qqo "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || rc=$?
    [ $rc = 0 ] || [ $rc = 1 ] || [ $rc = 11 ] || { echo "unzip $aar failed ($rc)" >&2; exit 1; }
    # AARs are made for aapt2 and newer SDKs: rewrite what aapt1 (API 29 framework) can't take
    [ -d "$d/res" ] && perl "$BASEDIR/tools/aapt1-compat.pl" "$ATTRS" "$d/res"
    touch "$d/.done"; need=1
  fi
done
if [ $need = 1 ]; then
  for j in "$AARS"/*/classes.jar "$AARS"/*/libs/*.jar; do
    [ -f "$j" ] || continue
    rc=0; unzip -qqo "$j" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || rc=$?
    [ $rc = 0 ] || [ $rc = 1 ] || [ $rc = 11 ] || { echo "unzip $j failed ($rc)" >&2; exit 1; }   # 1: warning (empty jar), 11: an -x pattern matched nothing
  done
  touch "$CLASSES/.aar-classes"
fi
# test-only AARs (in target/aars-test but not in target/aars): classes into target/test-classes
TCLASSES=$TARGET/test-classes; mkdir -p "$TCLASSES"
if [ ! -f "$TCLASSES/.aar-classes" ] || [ -n "$(find "$TARGET/aars-test" -newer "$TCLASSES/.aar-classes" -name '*.aar' -print -quit)" ]; then
  for aar in "$TARGET"/aars-test/*.aar; do
    [ -f "$AARS/${aar##*/}" ] && continue
    t=$(mktemp -d); unzip -qq -o "$aar" 'classes.jar' 'libs/*' -d "$t" 2>/dev/null || true
    for j in "$t"/classes.jar "$t"/libs/*.jar; do
      [ -f "$j" ] || continue
      rc=0; unzip -qqo "$j" -d "$TCLASSES" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || rc=$?
      [ $rc = 0 ] || [ $rc = 1 ] || [ $rc = 11 ] || { echo "unzip $j failed ($rc)" >&2; exit 1; }
    done
    rm -rf "$t"
  done
  touch "$TCLASSES/.aar-classes"
fi

# aapt1: the first -S wins, AAR res dirs are overlays (--auto-add-overlay). Writes the app's R.java
# (all symbols, final ids), R.txt and the resource apk that Robolectric loads.
res_args=(); declare -A lib_rtxt=()
for d in "$AARS"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=""; [ -f "$d/AndroidManifest.xml" ] && p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -s "$d/R.txt" ] && lib_rtxt[$p]="${lib_rtxt[$p]:-} $d/R.txt"
done
# stand-in libraries (stubs/) whose code uses its own R: tools/stand-in-r.txt names them, "package type name"
# a line; their resources are in src/main/res, and each package gets an R with those names the same way
STANDIN_R=$BASEDIR/tools/stand-in-r.txt
for p in $(awk '/^[a-z]/ && NF == 3 { print $1 }' "$STANDIN_R" | sort -u); do
  awk -v p="$p" '$1 == p' "$STANDIN_R" > "$TARGET/R.$p.txt"; lib_rtxt[$p]="${lib_rtxt[$p]:-} $TARGET/R.$p.txt"
done
assets=(); [ -d "$ASSETS" ] && assets=(-A "$ASSETS")
APK=$TARGET/resources.ap_
if [ ! -f "$APK" ] || [ -n "$(find "$RES" "$MANIFEST" "$STANDIN_R" "$AARS" ${assets[1]:+"$ASSETS"} -newer "$APK" -print -quit)" ]; then
  rm -rf "$GEN"; mkdir -p "$GEN"
  "$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M "$MANIFEST" -S "$RES" "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK.tmp" --output-text-symbols "$TARGET"
  # R class of every library package, with only that library's symbols (its R.txt) at the final ids,
  # as the Android Gradle plugin does (aapt1's --extra-packages would copy the whole R into each)
  for p in "${!lib_rtxt[@]}"; do
    out=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$out")"
    cat ${lib_rtxt[$p]} | awk -v pkg="$p" '
      FNR == NR { final[$2 " " $3] = $0; next }
      !(($2 " " $3) in final) || (($2 " " $3) in seen) { next }
      { seen[$2 " " $3] = 1; n = split(final[$2 " " $3], f, " "); t = f[2]
        v = f[4]; for (i = 5; i <= n; i++) v = v " " f[i]
        if (!(t in body)) order[++nt] = t
        body[t] = body[t] "    public static final " f[1] " " f[3] " = " v ";\n" }
      END { printf "package %s;\n\npublic final class R {\n", pkg
            for (i = 1; i <= nt; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
            print "}" }' "$TARGET/R.txt" - > "$out"
  done
  # the project's own R files (src/main/java/<pkg>/R.java) stay the R of their packages: their ids are
  # pinned by res/values/public.xml, so aapt's copy of those is left out
  for r in $(cd "$GEN" && find . -name R.java); do if [ -f "$BASEDIR/src/main/java/$r" ]; then rm "$GEN/$r"; fi; done
  # compile all R classes straight into target/classes: kotlinc and javac then read them as classes
  javac -nowarn -encoding UTF-8 -d "$CLASSES" $(find "$GEN" -name R.java)
  mv "$APK.tmp" "$APK"
fi

# Robolectric reads this from the test class path (binary resources mode needs the resource apk)
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$pkg
P
# (Robolectric 4.18 reads only these three keys; assets reach it inside the apk, via aapt -A)
exit 0
