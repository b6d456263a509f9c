#ifdef GL_ES
precision mediump float;
#endif

// Bounces between 0 and gradient_freq.
uniform float time;
uniform vec2 resolution;
uniform vec4 color_1;
uniform vec4 color_2;
uniform vec4 color_3;
uniform vec4 color_4;
// 1 across, 2 upward, 3 diagonal.
uniform int gradientType;

void main()
{
    vec2 uv = gl_FragCoord.xy / resolution;
    float t = (uv.x + uv.y) * 0.5;
    if (gradientType == 1) t = uv.x;
    if (gradientType == 2) t = uv.y;
    // Along t the colours run 1, 2, 3, 4 and back, shifted by time.
    float s = mod(t * 3.0 + time, 6.0);
    float f = s < 3.0 ? s : 6.0 - s;
    vec4 c = mix(color_1, color_2, clamp(f, 0.0, 1.0));
    c = mix(c, color_3, clamp(f - 1.0, 0.0, 1.0));
    c = mix(c, color_4, clamp(f - 2.0, 0.0, 1.0));
    gl_FragColor = vec4(c.rgb, 1.0);
}
