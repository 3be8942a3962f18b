#!/usr/bin/env bash
# Packages src/main/res (with times-square's res merged) into a resource APK for Robolectric,
# giving every resource the id that the given R.java names: the <public> lines are generated here
# from R.java for the names res/ defines. Usage: aapt.sh BUILD_DIR TIMES_SQUARE_RES
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1 tsres=$2
fw=/usr/share/android-framework-res/framework-res.apk
rjava=src/main/java/com/weltelor/chenaxiu/R.java
pub=$out/public-res/values
mkdir -p "$pub" "$out/generated-sources/r" "$out/gen-r"
rm -f "$pub/public.xml"
args=(-M src/main/AndroidManifest.xml -S "$out/public-res" -S src/main/res -S "$tsres" -A src/main/assets
      -I "$fw" --auto-add-overlay --extra-packages com.squareup.timessquare)
# first pass: which resources does res/ define
aapt package -f "${args[@]}" -F "$out/names.ap_"
aapt dump resources "$out/names.ap_" | sed -n 's/.*spec resource 0x[0-9a-f]* [^:]*:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' > "$out/names.txt"
# the ids of the given R.java, for those names
awk 'NR==FNR { if ($0 ~ /public static final class/) { t=$5 } else if ($0 ~ /public static final int [A-Za-z0-9_]+ = [0-9]+;/) { n=$5; v=$7; sub(/;/,"",v); id[t" "n]=v } next }
     FNR==1 { print "<resources>" }
     { j=$2; gsub(/\./,"_",j); k=$1" "j; if (k in id) { if ($1=="id") printf "  <item type=\"id\" name=\"%s\"/>\n", $2;
       printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, id[k] } }
     END { print "</resources>" }' "$rjava" "$out/names.txt" > "$pub/public.xml"
aapt package -f "${args[@]}" -F "$out/resources.ap_" -m -J "$out/gen-r"
# the app's R is the given one; only times-square's R is compiled from here
rm -rf "$out/generated-sources/r/com"
mkdir -p "$out/generated-sources/r/com/squareup/timessquare"
cp "$out/gen-r/com/squareup/timessquare/R.java" "$out/generated-sources/r/com/squareup/timessquare/"
