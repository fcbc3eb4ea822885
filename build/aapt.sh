#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class path
# (target/classes, test AARs in target/test-classes) and runs Debian's aapt over the app's and
# the AARs' resources: R sources in target/generated-sources/r, the resource table in target/resources.ap_.
set -euo pipefail
target=$1
base=$(dirname "$target")
unpack() { # aar dir, classes dir
    local aar=$1 out=$target/aar/$(basename "$1" .aar)
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
        rm -rf "$out"; mkdir -p "$out" "$2"
        unzip -qo "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
        done
        # aapt v1 rejects <id name="x"/> in values
        find "$out/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
    fi
}
res_args=(); packages=()
for aar in "$target"/aars/*.aar; do
    unpack "$aar" "$target/classes"
    out=$target/aar/$(basename "$aar" .aar)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    # The old support-library AARs clash with AndroidX's attrs: their classes only.
    case $(basename "$aar") in com.android.support.*) continue ;; esac
    [ -d "$out/res" ] && res_args+=(-S "$out/res")
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] && [ ! -f "$target/aars/$(basename "$aar")" ] && unpack "$aar" "$target/test-classes"
done
mkdir -p "$target/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^com\.dk\.qingdaobus$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
