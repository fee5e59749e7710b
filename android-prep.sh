#!/usr/bin/env bash
# Android build steps that Maven lacks; exec-maven-plugin runs this in generate-sources.
# Needs Debian's aapt + framework-res (apt-get install -y aapt android-framework-res) and unzip.
# In:  target/aar-main.txt, target/aar-test.txt: AAR paths (dependency:build-classpath, includeTypes=aar)
# Out: AAR classes.jar (+ libs/*.jar) unpacked into target/classes (test-only AARs: target/test-classes);
#      target/generated-sources/r: the app's R + one small R per library/extra package (subclasses of the app's);
#      target/resources.ap_ (resources + merged assets); Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
APP_PKG=com.ralverel.tools             # manifest package = the app's R
APP_ID=com.wan.tools                   # applicationId (getPackageName() at run time)
EXTRA_PKGS=com.belnofen.downloadtools:com.lxj.xpopup  # more packages that need an R (com.lxj.xpopup: stubs/)
FW=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target R=$PWD/target/generated-sources/r
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "android-prep: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$T/aar" "$R" "$T/merged-assets" "$T/resources.ap_" "$T/main-src"
mkdir -p "$T/aar" "$R" "$T/merged-assets" "$T/classes" "$T/test-classes/com/android/tools"

RES=(-S src/main/res)   # leftmost -S wins: app first, then AARs in Maven's order
PKGS=$EXTRA_PKGS
unpack() { # $1 aar, $2 class dir; prints the unpacked dir
  local d="$T/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)"
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  echo "$d"
}
main_aars=$(tr ':' '\n' < "$T/aar-main.txt")
for a in $main_aars; do
  d=$(unpack "$a" "$T/classes")
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/merged-assets/"
  PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
for a in $(tr ':' '\n' < "$T/aar-test.txt"); do
  grep -qxF "$a" <<<"$main_aars" || unpack "$a" "$T/test-classes" >/dev/null
done
rm -rf "$T"/classes/META-INF/*.{SF,RSA,DSA} "$T"/{classes,test-classes}/{module-info.class,META-INF/versions}
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"
rm -rf "$T/wide-assets" && mkdir -p "$T/wide-assets"
LC_ALL=C find "$T/merged-assets" -maxdepth 1 -type f -name '*[^ -~]*' -exec mv -t "$T/wide-assets" {} +

# aapt 1 (Android 10, API 29) vs AAR resources written for aapt2 and newer APIs:
# <id> tags, format= on android: attrs, <dimen>N%</dimen>, android:lStar (API 31), <macro>s, forward "@id/" refs
find "$T/aar" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
  -e '/<attr name="android:lStar"\/>/d'
{ sed -n -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p' "$T"/aar/*/res/values*/*.xml 2>/dev/null | sed 's/&/\\&/g' || true
  echo '/<macro name=/d'; echo 's#"@id/#"@+id/#g'; } > "$T/aar/fix.sed"
{ grep -rlZ -e '@macro/' -e '<macro ' -e '"@id/' --include='*.xml' "$T/aar" || true; } | xargs -0 -r sed -i -f "$T/aar/fix.sed"

# The manifest as AGP would make it (libraries' manifests are not merged): package -> applicationId
sed -e "s#package=\"$APP_PKG\"#package=\"$APP_ID\"#" -e "s#android:name=\"\.#android:name=\"$APP_PKG.#g" \
    -e "s#\${applicationId}#$APP_ID#g" src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"

# --max-res-version 29 skips -v30+ folders (they name API 30+ framework resources)
aapt package -f -m --no-crunch --auto-add-overlay --max-res-version 29 \
  -M "$T/AndroidManifest.xml" --custom-package "$APP_PKG" -I "$FW" "${RES[@]}" -A "$T/merged-assets" \
  -J "$R" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || { grep -v '^max res' "$T/aapt.log" >&2; exit 1; }
# aapt 1 refuses asset names that are not ASCII (src/main/assets/隐私政策, 用户协议): zip them in after it
python3 -c 'import os,sys,zipfile; z=zipfile.ZipFile(sys.argv[1],"a"); [z.write(os.path.join(sys.argv[2],f),"assets/"+f) for f in sys.argv[3:]]' \
  "$T/resources.ap_" "$T/wide-assets" $(ls "$T/wide-assets")

# App R: inner classes made non-final; each other package gets an R whose inner classes extend them
# (the JVM resolves library code's R$id.x through the superclass; far faster than aapt --extra-packages).
# androidx.core >= 1.7 reads ColorStateListItem_android_lStar (dropped above): alias it to the app-namespace lStar.
APP_R="$R/${APP_PKG//.//}/R.java"
sed -i -E -e 's#^    public static final class #    public static class #' \
  -e 's#^( *)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$APP_R"
INNER=$(sed -n -E 's#^    public static class ([A-Za-z_]+) \{#\1#p' "$APP_R")
for p in $(tr ':' '\n' <<<"$PKGS" | sort -u); do
  [ "$p" = "$APP_PKG" ] && continue
  mkdir -p "$R/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for c in $INNER; do echo "  public static final class $c extends $APP_PKG.R.$c {}"; done; echo "}"; } > "$R/${p//.//}/R.java"
done

# View binding as AGP's viewBinding makes it: per layout a class in $APP_PKG.databinding
java tools/ViewBindingGen.java "$APP_PKG" src/main/res "$R" activity_tuji activity_zhuye fragment_home1

# The main sources as compiled: src/main/java less the files that pom.xml's <exclude>s leave out,
# linked into target/main-src (the pom's sourceDirectory), so that javac and kotlinc see the same set
python3 - "$T/main-src" <<'PY'
import os, re, sys
pats = [re.compile(re.escape(p).replace(r"\*\*/", "(?:.*/)?").replace(r"\*", "[^/]*") + "$")
        for p in re.findall(r"<exclude>([^<]*)</exclude>", open("pom.xml").read())]
for d, _, files in os.walk("src/main/java"):
    for f in files:
        rel = os.path.relpath(os.path.join(d, f), "src/main/java")
        if not any(p.match(rel) for p in pats):
            os.makedirs(os.path.join(sys.argv[1], os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.abspath(os.path.join(d, f)), os.path.join(sys.argv[1], rel))
PY

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
